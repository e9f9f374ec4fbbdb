package com.ibm.tklm.server.api.spi.impl;
import com.ibm.security.certclient.PkEeCertReqTransaction;
import com.ibm.security.certclient.PkEeFactory;
import com.ibm.security.certclient.base.PkException;
import com.ibm.security.certclient.base.PkRejectionException;
import com.ibm.security.certclient.util.PkSsCertificate;
import com.ibm.security.x509.RDN;
import com.ibm.security.x509.X500Name;
import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PkSsCertFactory;
import com.ibm.tklm.common.util.PropertyChecker;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMCertificateTemplate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMKeyTemplate;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.TemplateService;
import com.ibm.tklm.server.api.spi.CertificateOperationServiceSpi;
import com.ibm.tklm.server.api.spi.impl.certclient.util.PkEeCertReqFactory;
import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.util.Date;
import java.util.List;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.db.dao.CertificateAttachedToDeviceException;
import com.ibm.tklm.common.exception.db.dao.KeyAttachedToDeviceException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.rest.CountHolder;
import java.util.Map;
import com.ibm.tklm.common.vobjects.KLMDeviceType.BaseDeviceFamily;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypeValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes;
import com.ibm.tklm.common.exception.InvalidAlgorithmTypeException;
import com.ibm.tklm.common.exception.db.dao.DuplicateKeyException;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;
import com.ibm.tklm.common.util.OldFipsOption;
import com.ibm.tklm.common.util.SKLMDataPathMaskHandler;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Type;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.AlternativeName;
import com.ibm.tklm.common.vobjects.kmip.attributes.AttributeDate;
import com.ibm.tklm.common.vobjects.kmip.attributes.Custom;
import com.ibm.tklm.common.vobjects.kmip.attributes.FreshSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.OperationPolicyName;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.CertificateLength;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.DigitalSignatureAlgorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Issuer;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.X509CertificateIdentifier;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;
import com.ibm.tklm.common.vobjects.kmip.enums.OperationType;
import com.ibm.tklm.server.api.KMIPResourceObject;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.kmip.KmipApiUtil;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import com.ibm.websphere.security.WSSecurityException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.CertificateParsingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;
import javax.security.auth.Subject;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.server.api.kmip.AttributeChecker;
import com.ibm.security.pkcs10.CertificationRequest;
import com.ibm.security.pkcs10.CertificationRequestInfo;
import com.ibm.tklm.common.exception.kmip.AuthorizationException;
import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.IllegalOperationException;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Initial;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.LastChanged;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Activation;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.crypto.Deactivation;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import com.ibm.misc.BASE64Encoder;
import com.ibm.tklm.common.audit.MgmtKey_Event;
import com.ibm.tklm.server.api.TrustStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.common.exception.KLMConfigException;
import com.ibm.tklm.common.exception.db.dao.DuplicateNameException;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;
import com.ibm.tklm.server.api.kmip.AliasHelper;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.kmip.ThumbCredential;
import com.ibm.tklm.common.vobjects.kmip.UsageSet;

public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {

	// Constants
	private static final String EXCPT_INTERNAL_DB_ERROR = "CTGKM0506E";
	private static final String EXCPT_INVALID_PARAMETERS = "CTGKM0525E";
	private static final String DEFAULT_PROVIDER = Crypto
			.getStaticProviderName();
	private final static String KEYSTORE_NAME = "config.keystore.name";
	private final static String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private static Audit audit = APIUtil.getAudit();
	private static final APIUtil util = new APIUtil();
	private  static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
	private  static PropertyResource pr2 = new PropertyResource("i18n.admin.cli.");
	private static final String beginCert = "-----BEGIN CERTIFICATE-----";
	private static final String endCert = "-----END CERTIFICATE-----";
	private static final String SPIKE_KEY_ALGO = "EC";
	/**
	 * 24 * 60 * 60 * 1000 milliseconds.
	 */
	private static final long NUM_MILLISECS_IN_DAY = 86400000L;

	private AuthorizationService authService;
	private Config config;
	private boolean autoScaleSignatureHashSize = false;
	private int useThisECKeySize = -1;
	private final static String GENERIC_DEVICE_GROUP  						= KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName();
	private final static String CTGKM3265E									= "CTGKM3265E";
	private String wwnInHex = null;
	
	public CertificateOperationServiceImpl() throws KLMException {
		authService = ServiceFactory.getAuthorizationService();
		config = Config.getInstance();
		// Get boolean property for autoScaleSignatureHashSize to see if we
		// auto scale the signature
		// hash size with the EC key size. This property represents a boolean
		// has a default value of false
		Object obj = config.get("autoScaleSignatureHash");
		// Only a case-insensitive "true" turns scaling on. Any other value, or a non-String,
		// leaves it off.
		if (obj != null && obj instanceof String
				&& "true".equalsIgnoreCase((String) obj)) {
			autoScaleSignatureHashSize = true;
		}
		obj = config.get("useThisECKeySize");
		if (obj != null && obj instanceof String) {
			Integer tempI = null;
			try {
				tempI = Integer.parseInt((String) obj);
				// The configured size is rounded up to the next supported EC curve size: "200"
				// gives 256, "300" gives 384 and "600" gives 521. An unparsable value keeps -1.
				if (tempI <= 256) {
					useThisECKeySize = 256;
				} else if (tempI <= 384) {
					useThisECKeySize = 384;
				} else {
					useThisECKeySize = 521;
				}
			} catch (Exception e) {
				// ignore an unparsable value and keep the default
			}
		}
	}

	private byte[] generateCertRequestData(KLMCertificate klmCert,
			KLMKey klmPubKey, KLMKey klmPrivKey, Date currentDate,
			boolean useRSA, boolean useCCA, KeyPair keyPair) throws KLMException {

		// From public key, extract keySize and signature algorithm.
		String subject = klmCert.getSubjectName();
		// Split the x509name into cn suffix to be passed to PKC library.
		String dn = null;
		try {
			X500Name subjectName = new X500Name(klmCert.getSubjectName());
			// Subject details are traced only when secret tags may be shown; otherwise they are
			// masked.
			if (PropertyChecker.shouldDisplaySecretTags())
				debug.trace("klmapi", CLASS_NAME,
						               "generateCertRequestData", "X500name=" + subjectName.toString());
			else
				debug.trace("klmapi", CLASS_NAME,
						               "generateCertRequestData", "X500name= ******");

			subject = "CN=" + subjectName.getCommonName();
			StringBuffer buf = new StringBuffer(128);
			// skip subject CommonName (not included in "dn" string passed
			// into native library) and skip postal code component.
			// iterate from least-significant to most-significant component.
			for (int idx = subjectName.size() - 2; idx >= 0; idx--) {
				RDN rdn = subjectName.getRDN(idx);
				String rdnStr = rdn.toString();
				if (rdnStr.startsWith("POSTALCODE=")) {
					if (PropertyChecker.shouldDisplaySecretTags())
						debug.trace("klmapi", CLASS_NAME,
								                    "generateCertRequestData", "Ignoring subject DN POSTALCODE/ZIPCODE component \"" + rdnStr + "\"");
					else
						debug.trace("klmapi", CLASS_NAME,
							                      "generateCertRequestData", "Ignoring subject DN POSTALCODE/ZIPCODE component ******");
					continue;
				}
				buf.append(rdnStr);
				if (idx != 0) {
					buf.append(',');
				}
			}
			if (PropertyChecker.shouldDisplaySecretTags())
				debug.trace("klmapi", CLASS_NAME,
						    "generateCertRequestData", "non-subject DN string=" + buf);
			else
				debug.trace("klmapi", CLASS_NAME,
					                     "generateCertRequestData", "non-subject DN string=******");
			dn = buf.toString();
		} catch (IOException e) {

			if (PropertyChecker.shouldDisplaySecretTags())
				debug.trace("klmapi", CLASS_NAME,
						                "getSubjectName", "Error converting subjectName \""
						                        + subject + "\" to DN", e);
			else
				debug.trace("klmapi", CLASS_NAME,
					                  "getSubjectName", "Error converting subjectName ****** to DN", e);
			throw new KLMException("CTGKM0517E");
		}
		// A subject with nothing but a CN (or only a postal code besides it) leaves an empty
		// string, and null is passed instead.
		if (dn == null || dn.length() == 0) {
			dn = null;
		}
		int keySize = klmPubKey.getLength();
		// Integer division truncates partial days. For example, 36.5 days until deactivation gives
		// 36. The result is measured from currentDate, not from the activation date.
		int numValidDays = (int) ((klmCert.getDeactivationDate().getTime() - currentDate
				.getTime()) / NUM_MILLISECS_IN_DAY);
		boolean useShortSubjectKId = false;
		List<String> subjectAltNames = null;
		List<String> kUsage = null;
		List<String> extkUsage = null;
		String iaFile = null;
		String revoPwd = null;
		// Get boolean property UseSHA2 to see if we we should use the SHA256
		// algorithms for all signatures.
		boolean useSHA2 = getUseSHA2Flag();

		String signAlg = null;

		if (PropertyChecker.shouldDisplaySecretTags())
			debug.trace("klmapi", CLASS_NAME,
					           "generateCertRequestData",
					            "Subject CN = "
					                    + subject
					                    + "\n Subject DN (non-CN) = "
					                    + dn
					                    + "\n keySize = "
					                    + keySize
					                    + "\n useRSA = "
					                    + useRSA
					                    + "\n numValidDays = "
					                    + numValidDays + "\n keyUsage = " + kUsage);
		else
			debug.trace("klmapi", CLASS_NAME,
	                      "generateCertRequestData",
	                       "Subject CN = ******"
	                               + "\n Subject DN (non-CN) = ******"
	                               + "\n keySize = "
	                               + keySize
	                               + "\n useRSA = "
	                               + useRSA
	                               + "\n numValidDays = "
	                               + numValidDays
	                               + "\n keyUsage = " + kUsage);

		try {
			if (PropertyChecker.shouldDisplaySecretTags())
				debug.trace("klmapi",
						CLASS_NAME, "generateCertRequestData",
						"subject is " + subject + ", dn is " + dn);
			else
				debug.trace("klmapi",
					               CLASS_NAME, "generateCertRequestData",
					                   "subject is ******, dn is ******");

			PkEeCertReqTransaction crt = null;

			// startsWith means any algorithm name beginning with "EC", such as "ECDSA" set by
			// setUpKeyValues, takes the EC path.
			if (klmPubKey.getAlgorithm().startsWith(SPIKE_KEY_ALGO)) {
				// generate the PKCS#10 certificate request for EC.
				if (useSHA2) {
					signAlg = "SHA256withECDSA";
					// With scaling on, the hash grows with the curve: 256 keeps SHA256, 384 gives
					// SHA384 and 521 gives SHA512. Without scaling, every EC key is signed with
					// SHA256 when SHA2 is on.
					if (autoScaleSignatureHashSize && keySize > 256) {
						signAlg = (keySize > 384) ? "SHA512withECDSA"
								: "SHA384withECDSA";
					}
				} else {
					signAlg = "SHA1withECDSA";
				}
				crt = PkEeCertReqFactory.newCertRequest(
						keySize, subject, numValidDays, SPIKE_KEY_ALGO,
						signAlg, useShortSubjectKId, subjectAltNames,
						kUsage, extkUsage, iaFile, revoPwd, dn);
			} else {
				// generate the PKCS#10 certificate request for RSA
				if (useCCA) {
					if (useSHA2) {
						signAlg = "SHA256withRSA";
					} else {
						signAlg = "SHA1withRSA";
					}
					// Only the CCA branch selects this provider and passes the caller's keyPair
					// into the request.
					PkEeFactory.setProvider("IBMJCECCA");

					crt = PkEeCertReqFactory.newCertRequest(
							keySize, subject, numValidDays, "RSA",
							signAlg, useShortSubjectKId, subjectAltNames,
							kUsage, extkUsage, iaFile, revoPwd, dn, keyPair);
				} else {
					if (useSHA2) {
						signAlg = "SHA256withRSA";
					} else {
						signAlg = "SHA1withRSA";
					}
					crt = PkEeCertReqFactory.newCertRequest(
							keySize, subject, numValidDays, "RSA",
							signAlg, useShortSubjectKId, subjectAltNames,
							kUsage, extkUsage, iaFile, revoPwd, dn);
				}
			}

			byte[] pkcs10req = crt.getPKCS10CertReq();

			// The key material is replaced with the pair the request was built from. This must
			// happen before newSsCert, which reads both keys back to sign the self-signed
			// certificate.
			klmPubKey.setKeyMaterial(crt.getPublicKey());
			klmPrivKey.setKeyMaterial(crt.getPrivateKey());
			newSsCert(klmCert, klmPubKey, klmPrivKey, useRSA, useCCA);
			return pkcs10req;
		} catch (PkException e) {
			debug.trace("klmapi", CLASS_NAME, "generateCertRequestData",
                    e);
			// Every failure, including runtime ones, is wrapped as CTGKM0529E with the cause's
			// message appended.
			throw new KLMException(pr.getString("CTGKM0529E") + " " + e.getLocalizedMessage(),
					e);
		} catch (Exception e) {

			debug.trace("klmapi", CLASS_NAME, "generateCertRequestData",
                    e);
			throw new KLMException(pr.getString("CTGKM0529E") + " " + e.getLocalizedMessage(),
					e);
		}

	}

	private void newSsCert(KLMCertificate klmCert, KLMKey klmPubKey,
			KLMKey klmPrivKey, boolean useRSA, boolean useCCA)
			throws KLMException {

		int keySize = klmPubKey.getLength();
		String subjectDN = klmCert.getSubjectName();
		Date notBefore = klmCert.getActivationDate();
		// Unlike the request, validity here runs from the activation date to the UTC-formatted
		// deactivation date, so the two day counts can differ.
		int numValidDays = (int) ((TKLMUtil.formatDateToUTC(klmCert
				.getDeactivationDate()).getTime() - notBefore.getTime()) / NUM_MILLISECS_IN_DAY);

		boolean useShortSubjectKId = false;
		List<String> subjectAltNames = null;
		List<String> kUsage = null;
		List<String> extkUsage = null;
		String signAlg = null;
		String provider = null;
		// Get boolean property UseSHA2 to see if we we should use the SHA256
		// algorithms for all signatures.
		boolean useSHA2 = getUseSHA2Flag();

		// The certificate provider follows the CCA flag. DEFAULT_PROVIDER is passed separately as
		// the last argument.
		if (useCCA) {
			provider = "IBMJCECCA";
		} else {
			provider = "IBMJCE";
		}

		if (PropertyChecker.shouldDisplaySecretTags())
			debug.trace("klmapi", CLASS_NAME,
					            "newSsCert",
					             "keySize = "
					                     + keySize + "\n subjectDN = " + subjectDN
					                     + "\n validDays = " + numValidDays
					                     + "\n notBefore = " + notBefore
					                     + "\n useRSA = " + useRSA + "\n kUsage = "
					                     + kUsage);
		else
			debug.trace("klmapi",
					             CLASS_NAME,
					             "newSsCert",
					             "keySize = "
					                     + keySize + "\n subjectDN = ****** \n validDays = " + numValidDays
					                     + "\n notBefore = " + notBefore
					                     + "\n useRSA = " + useRSA + "\n kUsage = "
					                     + kUsage);

		PkSsCertificate sscert = null;
		try {
			if (klmPubKey.getAlgorithm().startsWith(SPIKE_KEY_ALGO)) {
				if (useSHA2) {

					signAlg = "SHA256withECDSA";
					// Same hash selection as in generateCertRequestData, so the certificate
					// signature algorithm matches the request.
					if (autoScaleSignatureHashSize && keySize > 256) {
						signAlg = (keySize > 384) ? "SHA512withECDSA"
								: "SHA384withECDSA";
					}
				} else {
					signAlg = "SHA1withECDSA";
				}
				sscert = PkSsCertFactory.newSsCert(keySize, SPIKE_KEY_ALGO,
						signAlg, subjectDN, numValidDays, notBefore,
						useShortSubjectKId, subjectAltNames, kUsage, extkUsage,
						provider, new KeyPair(
								(PublicKey) klmPubKey.getKeyMaterial(),
								(PrivateKey) klmPrivKey.getKeyMaterial()),
						false, DEFAULT_PROVIDER);
			} else {
				if (useSHA2) {
					signAlg = "SHA256withRSA";
				} else {
					signAlg = "SHA1withRSA";
				}
				sscert = PkSsCertFactory.newSsCert(
						keySize,
						"RSA",
						signAlg,
						subjectDN,
						numValidDays,
						notBefore,
						useShortSubjectKId,
						subjectAltNames,
						kUsage,
						extkUsage,
						provider,
						new KeyPair((PublicKey) klmPubKey.getKeyMaterial(),
								(PrivateKey) klmPrivKey.getKeyMaterial()),
						false, DEFAULT_PROVIDER);

			}
			klmCert.setCertificateMaterial(sscert.getCertificate());
			// The stored algorithm is the one actually chosen above, so it reflects the SHA2 flag
			// and EC scaling.
			klmCert.setDigitalSignatureAlgorithm(signAlg);
			try {
				// The certificate length is the size of its DER encoding in bytes.
				klmCert.setCertificateLength(Integer.valueOf(sscert
						.getCertificate().getEncoded().length));
			} catch (CertificateEncodingException e) {
				debug.trace("klmapi", CLASS_NAME,
						"newSsCert", e);
				throw new KLMException(e);
			}
		} catch (PkRejectionException e) {
			debug.trace("klmapi", CLASS_NAME,
					           "newSsCert", e);
			throw new KLMException(e);
		}

	}

	private static final String acceptableExtUse[] = { "ServerAuth_Id",
			"ClientAuth_Id", "CodeSigning_Id", "EmailProtection_Id",
			"IPSecEndSystem_Id", "IPSecTunnel_Id", "IPSecUser_Id",
			"TimeStamping_Id" };

	private KLMCertificate setUpCertificateValues(String applicationName,
			Date currentDate,String commonName,String ou,String organization,
			String locality,String state, String zipcode, String country,int validity) throws KLMException {
		KLMCertificateTemplate certTemplate = null;

		TemplateService templateService = ServiceFactory.getTemplateService();

		// SPIKE and SPIKEClient names are matched case-insensitively and share one certificate
		// template.
		if (applicationName
				.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE
						.getDeviceTypeName())
				|| applicationName
						.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient
								.getDeviceTypeName())) {
			certTemplate = (KLMCertificateTemplate) templateService
					.getTemplate("KLM_CERTIFICATE_METADATA_SPIKE");
		} else {
			certTemplate = (KLMCertificateTemplate) templateService
					.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
		}
	
		// validity * 24 * 60 * 60 is int arithmetic and only the result is widened to long, so
		// validity must stay at or below 24855 days. For example, 365 days gives 31536000 seconds,
		// then 31536000000 ms.
		Date exDate = new Date(
				currentDate.getTime() + (validity * 24 * 60 * 60) * 1000L);
		// Activation and start dates are both currentDate.
		KLMCertificate klmCert = APIUtil.fillInWithCertTemplate(certTemplate,
				currentDate,currentDate,exDate);

		X500Name subjectName = getSubjectName(commonName, organization, ou, locality, state, zipcode, country);
		String subjectDN = subjectName.toString();
		klmCert.setSubjectName(subjectDN);
		return klmCert;
	}

	private KLMKey setUpKeyValues(String applicationName, KLMKeyStore keystore,
			Date currentDate, String keyType, boolean isPrivateKey, int validity, boolean useCCA, String algorithm)
			throws KLMException {

		TemplateService templateService = ServiceFactory.getTemplateService();
		KLMKeyTemplate keyTemplate = null;
		
		// An ECDSA request picks the EC template regardless of application name; otherwise SPIKE
		// and SPIKEClient share the SPIKE template.
		if (algorithm.equalsIgnoreCase(AlgorithmType.ECDSA.name())) {
			keyTemplate = (KLMKeyTemplate) templateService
					.getTemplate("KLM_EC_KEY_METADATA_DEFAULTS");

		} else if (applicationName
				.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE
						.getDeviceTypeName())
				|| applicationName
						.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient
								.getDeviceTypeName())) {
			keyTemplate = (KLMKeyTemplate) templateService
					.getTemplate("KLM_KEY_METADATA_SPIKE");
		} else {
			keyTemplate = (KLMKeyTemplate) templateService
					.getTemplate("KLM_KEY_METADATA_DEFAULTS");
		}
		// The keystore may adjust the template before it is used to fill in the key.
		modifyKeyTemplateForZOS(keystore,keyTemplate,useCCA);
	

		// Same int arithmetic as the certificate expiry, so validity must stay at or below 24855
		// days to keep the key and certificate end dates equal.
		Date expirationDate = new Date(
				currentDate.getTime() + (validity * 24 * 60 * 60) * 1000L);
		KLMKey klmKey = APIUtil.fillInWithKeyTemplate(keyTemplate,
				currentDate,currentDate,expirationDate);

		String alg = klmKey.getAlgorithm();
		// ECDSA overrides whatever algorithm the template set; any other request keeps the
		// template's algorithm.
		if (algorithm.equalsIgnoreCase(AlgorithmType.ECDSA.name())) {
			klmKey.setAlgorithm(AlgorithmType.ECDSA.name());
		}else {
			klmKey.setAlgorithm(alg);
		}
		// The same setup produces both halves of a pair; only the object type differs.
		klmKey.setType(isPrivateKey ? ObjectType.ObjectTypes.PRIVATE_KEY
				.name() : ObjectType.ObjectTypes.PUBLIC_KEY.name());
		return klmKey;

	}

	
	private boolean getUseRSA(KLMKeyTemplate keyTemplate) {
		String keyAlg = keyTemplate.getKeyAlg();
		// The match is case-insensitive, so "rsa" also counts as RSA.
		return keyAlg.equalsIgnoreCase(AlgorithmType.RSA.name());
	}

	private X500Name getSubjectName(String commonName,String organization,String ou, String locality, 
			String state, String zipcode, String country) throws KLMException {
		
		StringBuffer sb = new StringBuffer(128);
		// cn always comes first, and each null component is left out. For example, ou "x" and c
		// "US" give "cn=...,ou=x,c=US".
		sb.append("cn=" + commonName);
		if (ou != null) {
			sb.append(",ou=" + ou);
		}
		if (organization != null) {
			sb.append(",o=" + organization);
		}
		if (locality != null) {
			sb.append(",l=" + locality);
		}
		if (state != null) {
			sb.append(",s=" + state);
		}
		if (country != null) {
			sb.append(",c=" + country);
		}
		try {
			debug.trace("klmapi", CLASS_NAME, "getSubjectName", sb.toString());
			X500Name subjectName = new X500Name(sb.toString());
			debug.trace("klmapi", CLASS_NAME, "getSubjectName", "X500name=" + subjectName.toString());
			return subjectName;
		} catch (IOException e) {
			debug.trace("klmapi", CLASS_NAME, "getSubjectName", e);
			// A name that cannot be parsed is reported as CTGKM0517E, the same code used for
			// request DN parsing.
			throw new KLMException("CTGKM0517E");
		}

	}

/**
 * Certificate operation service implementation.
 */

	/**
	 * destroy the certificate with alias and key store information including private key
	 * 
	 * @param cert
	 *            - the certificate to be destroyed, only alias and key store information used
	 * */
	@Override
	public void destroyCertificate(KLMUserSession user, KLMCertificate cert,
			boolean isDeviceCheckRequired) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME,
				"destroyCertificate(KLMCertificate) + " + cert);

		String certAlias = cert.getAlias();
		String keyStoreName = cert.getKeyStoreName();
		if (certAlias == null || keyStoreName == null) {
			KLMException ex = new KLMException("CTGKM0580E");
			// call the auditFailure
			auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, pr
					.getString("CTGKM0580E"));

			throw ex;
		}
		
		certAlias = certAlias.toLowerCase();

		// get the certificate meta data to be deleted.
		KLMCertificate klmCert = APIUtil.getDataStore()
				.lookupCertificateByAlias(certAlias, keyStoreName);

		// get the key store meta data.
		APIUtil.getDataStore().getKeyStoreMeta(keyStoreName);

		if (klmCert == null) {
			debug
					.trace("klmapi", CLASS_NAME,
							"destroyCertificate",
							"Cannot find the certificate to be destroyed in database");
			authService.getAccessibleResources(user, KLMOperation.Certificate_Delete);
			KLMException ex = new KLMException("CTGKM0567E",
					new Object[] { certAlias });
			// call the auditFailure for the certificate fail to alias lookup
			auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, pr
					.getString("CTGKM0567E"));

			throw ex;
		}

		//Check if the user has the specific resource.
		List<Integer> devTypeInt = klmCert.getDeviceTypes();
		KLMDeviceType dType = new KLMDeviceType();
		if(devTypeInt.size() != 1) {
			for(int i=0; i<devTypeInt.size(); i++){
				if(klmCert.getAliases().get(i).equals(certAlias)){
					dType.setInstanceId(devTypeInt.get(i));
					KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
					authService.checkPermission(user, KLMOperation.Certificate_Delete, dtypeObj);
					break;
				}
			}
		} else {
			dType.setInstanceId(devTypeInt.get(0));
			KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
			authService.checkPermission(user, KLMOperation.Certificate_Delete, dtypeObj);
		}

		debug.trace("KLMLOCKS", CLASS_NAME,
				"destroyCertificate", "acquire locks");
		KLMLock.tryLocks(new KLMLock[] { 
				KLMLock.backupRestoreReadLock, KLMLock.configReadLock, KLMLock.deviceReadLock, KLMLock.keyCertWriteLock });
		try {
			Properties devGrpProps = APIUtil.getDataStore()
					.getDeviceTypeAttributes(klmCert.getDeviceType());

			ConfigServiceImpl cfgSvc = new ConfigServiceImpl();

			//Check if the certificate we are trying to delete is system default or system partner certificate.
			String sysDefCertAlias = devGrpProps
					.getProperty("drive.default.alias1");
			String sysPartnerCertAlias = devGrpProps
					.getProperty("drive.default.alias2");

			String sslCertAlias = (String)cfgSvc.getConfigEntry("config.keystore.ssl.certalias");
			String spikeCertAlias = (String)cfgSvc.getConfigEntry("config.keystore.IKEV2SERVER.certalias");

			if(certAlias.equalsIgnoreCase(sysDefCertAlias) || certAlias.equalsIgnoreCase(sysPartnerCertAlias)) {
				throw new KLMException("CTGKM0760E", new Object[] { certAlias });
			}             		
			if(certAlias.equalsIgnoreCase(sslCertAlias) || certAlias.equalsIgnoreCase(spikeCertAlias)) {
				throw new KLMException("CTGKM0758E", new Object[] { certAlias });
			}
			
			KLMDeviceType klmDevType = APIUtil.getDataStore().lookupDeviceType(klmCert.getDeviceType());
			//Check if we are doing the roll over for the default key or the partner key. If we are in rollover stage, do not delete them
			if(klmDevType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()) {
				ConfigServiceImpl configSvc = new ConfigServiceImpl();

				String uuid = klmCert.getUUID();
				String devName = klmDevType.getName();

				if(configSvc.isRollOver("JAG_SYSTEM_DEFAULT_ROLLOVER",uuid,devName) || configSvc.isRollOver("JAG_SYSTEM_PARTNER_ROLLOVER",uuid,devName)) {
					throw new KLMException("CTGKM1706E", new Object[] { klmCert.getAlias() });
				}
			}

			try {
				debug.trace("klmapi", CLASS_NAME,
						"destroyCertificate",
						"try to delete cert metadata, cert alias = "
								+ certAlias + ", key store name = "
								+ keyStoreName);
				APIUtil.getDataStore().deleteCertificateMeta(certAlias,
						keyStoreName, isDeviceCheckRequired);
			} catch (CertificateAttachedToDeviceException ex) {
				// debug the exception
				debug.trace("klmapi", CLASS_NAME,
						"destroyCertificate", ex);
				// call the auditFailure for the certificate is in use exception
				auditFailure("removeKeyStoreEntry", certAlias, keyStoreName,
						ex.getLocalizedMessage());

				throw ex;
			} catch (KeyAttachedToDeviceException ex) {
				// debug the exception
				debug.trace("klmapi", CLASS_NAME,
						"destroyCertificate", ex);
				// call the auditKeyMGMTFailure for the key exist exception
				APIUtil.auditKeyMgmtEventFailure(this, "removeKeyStoreEntry",
						certAlias, keyStoreName, ex.getLocalizedMessage());
				throw ex;
			} catch (TklmDataStoreException ex) {
				// debug the exception
				debug.trace("klmapi", CLASS_NAME,
						"destroyCertificate", ex);
				// audit the fail failure
				auditFailure("removeKeyStoreEntry", certAlias, keyStoreName,
						ex.getLocalizedMessage());

				throw ex;
			}

			try {
				// delete private key
				// the name of private key is mapping with cert alias
				KLMKey[] keys = APIUtil.getDataStore().lookupKeyByAlias(
						certAlias, keyStoreName);
				if (keys != null && keys.length > 0) {
					debug.trace("klmapi", CLASS_NAME,
							"destroyCertificate",
							"try to delete key metadata, key alias = "
									+ certAlias + ", key store name = "
									+ keyStoreName);
					APIUtil.getDataStore().deleteKeyMeta(certAlias,
							keyStoreName, isDeviceCheckRequired);
					DataStoreLocal dataStore = APIUtil.getDataStore();
					for (int i = 0; i < keys.length; i++) {
						dataStore.removeKeyMaterial(keys[i].getUUID());
					}
				}
			} catch (KeyAttachedToDeviceException ex) {
				// debug the exception
				debug.trace("klmapi", CLASS_NAME,
						"destroyCertificate", ex);
				// call the auditKeyMGMTFailure for the key is in use exception
				APIUtil.auditKeyMgmtEventFailure(this, "removeKeyStoreEntry",
						certAlias, keyStoreName, ex.getLocalizedMessage());

				throw ex;

			} catch (TklmDataStoreException ex) {
				// debug the exception
				debug.trace("klmapi", CLASS_NAME,
						"destroyCertificate", ex);
				// audit the fail failure
				auditFailure("removeKeyStoreEntry", certAlias, keyStoreName,
						ex.getLocalizedMessage());

				throw ex;
			}
			try {
				// delete the key group entry of the certificate.
				deleteKeyGroupEntry(klmCert);
			} catch (KLMException ex) {
				debug.trace("klmapi", CLASS_NAME,
						"destroyCertificate(KLMCertificate)", ex);
				// audit the fail failure
				auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, ex
						.getLocalizedMessage());
				throw ex;
			}

			try {
				debug
						.trace("klmapi", CLASS_NAME,
								"destroyCertificate",
								"delete the certificate material from keystore");
				APIUtil.getDataStore()
						.removeCertificateMaterial(klmCert.getUUID());
			} catch (TklmDataStoreException ex) {
				// debug the exception
				debug.trace("klmapi", CLASS_NAME,
						"destroyCertificate", ex);
				// audit the fail failure
				auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, ex
						.getLocalizedMessage());

				throw ex;
			} catch (KLMException ex) {
				debug.trace("klmapi", CLASS_NAME,
						"destroyCertificate", ex);
				ex = new KLMException("CTGKM0581E", ex);
				// audit the fail failure
				auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, ex
						.getLocalizedMessage());

				throw ex;
			}

		} finally {
			debug.trace("KLMLOCKS", CLASS_NAME,
					"destroyCertificate", "release locks");
			KLMLock.unlock(new KLMLock[] { 
					KLMLock.keyCertWriteLock, KLMLock.deviceReadLock, KLMLock.configReadLock, KLMLock.backupRestoreReadLock});
		}

		// audit the success event
		auditSuccess("removeKeyStoreEntry", certAlias, keyStoreName);
		if (PropertyChecker.shouldDisplaySecretTags())
		{

			debug.serviceExit("klmapi", CLASS_NAME,
					"destroyCertificate(KLMCertificate) " + cert);
		}
		else
		{
			debug.serviceExit("klmapi", CLASS_NAME,
					"destroyCertificate(KLMCertificate) ******");
		}
	}

	/**
	 * Search for the certificate with given certificate UUID
	 * @param String
	 *            UUID
	 * @return KLMCertificate - the search result.
	 */
	public KLMCertificate searchCertificate(String UUID) throws KLMException {		
		debug.serviceEntry("klmapi",CLASS_NAME,
				"searchCertificate", new Object[] { UUID });
		try {
			if ((UUID == null) || (UUID.trim().length() == 0)) {
				throw new KLMException("CTGKM0525E");
			} 			
			KLMCertificate cert = APIUtil.getKMIPDataStore().getCertificate(UUID,KmipEntityInterface.LOOKUP_TYPE.UUID.name());			

			if (cert == null) {
				debug.trace("klmapi", CLASS_NAME,
						"searchCertificate", "No matches for uuid=" + UUID);
			}
			return cert;
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", CLASS_NAME,
					"searchCertificate", ex);
			throw ex;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME,
					"searchCertificate");
		}
	}

	@Override
	public KLMCertificate searchCertificate(KLMUserSession user, String UUID) throws KLMException {
		debug.serviceEntry("klmapi",CLASS_NAME,
				"searchCertificate", new Object[] { UUID });
		try {
			if ((UUID == null) || (UUID.trim().length() == 0)) {
				throw new KLMException("CTGKM0525E");
			} 			
			KLMCertificate cert = APIUtil.getKMIPDataStore().getCertificate(UUID,KmipEntityInterface.LOOKUP_TYPE.UUID.name());			

			if (cert == null) {
				debug.trace("klmapi", CLASS_NAME,
						"searchCertificate", "No matches for uuid=" + UUID);
				authService.getAccessibleResources(user, KLMOperation.Certificate_List);
				return cert;
			}

			ArrayList<KLMCertificate> list = new ArrayList<KLMCertificate>();
			list.add(cert);

			Iterator it = list.iterator();
			cert = (KLMCertificate)it.next();

			List<Integer> devTypeInt = cert.getDeviceTypes();

			//Check if the device is associated to this certificate. If certificate is a destroyed one, we can do 
			//the check on provided DestroyedObjects list.
			if(devTypeInt == null || devTypeInt.isEmpty()) {
				authService.checkPermission(user,KLMOperation.DestroyedObj_List,null);
				return cert;
			} 

			if(devTypeInt.size() == 1) {
				KLMDeviceType dType = new KLMDeviceType();
				dType.setInstanceId(devTypeInt.get(0));
				KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
				authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
			} else {
				List<String> aliases = cert.getAliases();
				List<String> keyStores = cert.getKeyStoreNames();
				List<String> keyStoreUuids = cert.getKeyStoreUuids();

				List<Integer> newDevTypes = new ArrayList<Integer>();
				List<String> newAliases = new ArrayList<String>();
				List<String> newKeyStores = new ArrayList<String>();
				List<String> newKeyStoreUuids = new ArrayList<String>();

				KLMAuthorizationException authEx = null;
				for(int i=0; i<devTypeInt.size(); i++) {
					try{
						Integer id = devTypeInt.get(i);
						KLMDeviceType dType = new KLMDeviceType();
						dType.setInstanceId(id);
						KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
						authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
						newDevTypes.add(id);
						newAliases.add(aliases.get(i));
						newKeyStores.add(keyStores.get(i));
						newKeyStoreUuids.add(keyStoreUuids.get(i));
					} catch (KLMAuthorizationException ex) {
						debug.trace("klmapi", CLASS_NAME,
								"searchCertificate(KLMUserSession, String)",ex);
						authEx = ex;
					}
				}
				if(newDevTypes.isEmpty()){
					throw authEx;
				}

				cert.setAliases(newAliases);
				cert.setDeviceTypes(newDevTypes);
				cert.setKeyStoreNames(newKeyStores);
				cert.setKeyStoreUuids(newKeyStoreUuids);				
			}
			return cert;
		} catch (KLMAuthorizationException ex) {
			throw ex;
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", CLASS_NAME,
					"searchCertificate", ex);
			authService.getAccessibleResources(user, KLMOperation.Certificate_List);
			throw ex;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME,
					"searchCertificate");
		}
	}

	/**
	 * Search for the certificate with given certificate alias and key store information.
	 * 
	 * @param String
	 *            alias
	 * @param KLMKeyStore
	 *            keystore  
	 * 
	 * @return KLMCertificate - the search result.
	 */
	public KLMCertificate searchCertificate(String certAlias, KLMKeyStore keystore) throws KLMException {
		KLMKeyStore klmStore = APIUtil.getKeyStore(APIUtil.getDataStore(), keystore);
		if (klmStore == null) {
			throw new KLMException("CTGKM0558E",
					new Object[] { keystore.getKeyStoreName() });
		}
		
		String keyStoreName = klmStore.getKeyStoreName();
		debug.serviceEntry("klmapi", CLASS_NAME,
				"searchCertificate", new Object[] { certAlias, keyStoreName });
		try {
			if ((certAlias == null) || (certAlias.trim().length() == 0)
					|| (keyStoreName == null)
					|| (keyStoreName.trim().length() == 0)) {
				throw new KLMException("CTGKM0525E");
			}
			KLMCertificate cert = APIUtil.getDataStore()
					.lookupCertificateByAlias(certAlias, keyStoreName);

			if (cert == null) {
				debug.trace("klmapi", CLASS_NAME,
						"searchCertificate", "No matches for alias=" + certAlias
								+ ", keyStoreName=" + keyStoreName);
			}
			return cert;
		} catch (TklmDataStoreException e) {
			debug.trace("klmapi", CLASS_NAME,
					"searchCertificate", e);

			throw e;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME,
					"searchCertificate");
		}
	}

	@Override
	public KLMCertificate searchCertificate(KLMUserSession user,
			String certAlias, KLMKeyStore keystore) throws KLMException {
		KLMKeyStore klmStore = APIUtil.getKeyStore(APIUtil.getDataStore(), keystore);
		if (klmStore == null) {
			throw new KLMException("CTGKM0558E",
					new Object[] { keystore.getKeyStoreName() });
		}

		String keyStoreName = klmStore.getKeyStoreName();
		debug.serviceEntry("klmapi", CLASS_NAME,
				"searchCertificate", new Object[] { certAlias, keyStoreName });
		try {
			if ((certAlias == null) || (certAlias.trim().length() == 0)
					|| (keyStoreName == null)
					|| (keyStoreName.trim().length() == 0)) {
				throw new KLMException("CTGKM0525E");
			}
			KLMCertificate cert = APIUtil.getDataStore()
					.lookupCertificateByAlias(certAlias, keyStoreName);

			if (cert == null) {
				debug.trace("klmapi", CLASS_NAME,
						"searchCertificate", "No matches for alias=" + certAlias
								+ ", keyStoreName=" + keyStoreName);
				authService.getAccessibleResources(user, KLMOperation.Certificate_List);
			}

			if(cert != null) {
				int devTypeInt = cert.getDeviceType();

				KLMDeviceType dType = new KLMDeviceType();
				dType.setInstanceId(devTypeInt);
				KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
				authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
			}
			return cert;
		} catch (TklmDataStoreException e) {
			debug.trace("klmapi", CLASS_NAME,
					"searchCertificate", e);
			authService.getAccessibleResources(user, KLMOperation.Certificate_List);
			throw e;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME,
					"searchCertificate");
		}
	}

	@Override
	public KLMCertificate searchCertificateByAliasAndDeviceType(
			KLMUserSession user, String certAlias, int deviceType) throws KLMException {
		debug.entry("klmapi", CLASS_NAME,
				"searchCertificateByAliasAndDeviceType", new Object[] {
			certAlias, Integer.valueOf(deviceType) });

		KLMCertificate cert = null;
		try {
			if ((certAlias == null) || (certAlias.trim().length() == 0)) {
				throw new KLMException("CTGKM0525E");
			}

			cert = APIUtil.getDataStore().lookupCertificateByAliasAndDeviceTypeId(certAlias, deviceType);
		} catch (TklmDataStoreException e) {
			debug.trace("klmapi", CLASS_NAME,
					"searchCertificate", e);
			throw e;
		}

		debug.exit("klmapi", CLASS_NAME,
				"searchCertificateByAliasAndDeviceType", new Object[] {
			certAlias, Integer.valueOf(deviceType) });
		return cert;
	}

	/**
	 * Search for the certificate with given certificate template.
	 * 
	 * @param KLMCertificate
	 *            template the template of certificate meta data for searching
	 * 
	 * @return Collection<KLMCertificate> the search result.
	 */	
	public Collection<KLMCertificate> searchCertificates(
			KLMCertificate template) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME,"searchCertificates");
		try {
			List<Integer> deviceInputTypeList = template.getDeviceTypes();
			if( deviceInputTypeList != null ) {
				deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
				template.setDeviceTypes(deviceInputTypeList);
			}

			Collection<KLMCertificate> result = APIUtil.getDataStore()
			.searchCertificatesMeta(template);

			if (result == null) {
				// do not return null, return an empty collection
				result = new ArrayList<KLMCertificate>(0);
			}

			return result;
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", CLASS_NAME,
					"searchCertificates", ex);
			throw ex;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME,
					"searchCertificates");
		}		
	}

	@Override
	public Collection<KLMCertificate> searchCertificates(KLMUserSession user, KLMCertificate template)
			throws KLMException {
		debug.serviceEntry("klmapi",CLASS_NAME, "searchCertificates");
		Collection<KLMCertificate> result;
		try {
	
			List<Integer> deviceInputTypeList = template.getDeviceTypes();
			if (deviceInputTypeList == null || deviceInputTypeList.isEmpty()) {
				//no devicetype from input. search on all accessible device type resources
				Collection<KLMResource> res = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
				if (res == null || res.isEmpty() ) {
					//there is no accessible resources
					return null;
				}
				
				debug.trace("klmapi",CLASS_NAME, "searchCertificates", "accessible resources:");
				for (Iterator it = res.iterator(); it.hasNext();) {
					KLMDeviceTypeObject dTypeObj  = (KLMDeviceTypeObject) it.next();
					KLMDeviceType dType = dTypeObj.getDeviceType();
					debug.trace("klmapi",CLASS_NAME, "searchCertificates", dType.toString());
					if (deviceInputTypeList == null)
						deviceInputTypeList = new ArrayList<Integer>();
					deviceInputTypeList.add(dType.getInstanceId()); 
				} 
			  
			  
		  

			} else {
				//get device id from input. Check all device type permissions.
				for (Iterator<Integer> it = deviceInputTypeList.iterator(); it.hasNext();) {
					Integer deviceTypeId = it.next();
					debug.trace("klmapi",CLASS_NAME, "searchCertificates","get device type id=" + deviceTypeId);
					if(deviceTypeId != null){
						KLMDeviceType dType = new KLMDeviceType();
						dType.setInstanceId(deviceTypeId);
						//check permission. if no permission, throws exception.
						KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);					
						authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
					}
				}
			}	
			deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
			template.setDeviceTypes(deviceInputTypeList);	
			debug.trace("klmapi",CLASS_NAME, "searchCertificates","call searchCertificatesMeta with " + template + ", device types in template is " + template.getDeviceTypes());
			result = APIUtil.getDataStore().searchCertificatesMeta(template, null);
			if (result == null) {
				result = new ArrayList<KLMCertificate>(0);
			}
		} catch (TklmDataStoreException ex) {		
			debug.trace("klmapi",CLASS_NAME, "searchCertificates",ex);
			throw ex;
		} finally {
			debug.serviceExit("klmapi",CLASS_NAME, "searchCertificates");
		}
		return result;
	}

	
	@Override
	public Collection<KLMCertificate> searchCertificates(KLMUserSession user, KLMCertificate template, int offset,
			int count) throws KLMException {
		debug.serviceEntry("klmapi",CLASS_NAME, "searchCertificates");
		Collection<KLMCertificate> result;
		try {
	
			List<Integer> deviceInputTypeList = template.getDeviceTypes();
			if (deviceInputTypeList == null || deviceInputTypeList.isEmpty()) {
				//no devicetype from input. search on all accessible device type resources
				Collection<KLMResource> res = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
				if (res == null || res.isEmpty() ) {
					//there is no accessible resources
					return null;
				}
				
				debug.trace("klmapi",CLASS_NAME, "searchCertificates", "accessible resources:");
				for (Iterator it = res.iterator(); it.hasNext();) {
					KLMDeviceTypeObject dTypeObj  = (KLMDeviceTypeObject) it.next();
					KLMDeviceType dType = dTypeObj.getDeviceType();
					debug.trace("klmapi",CLASS_NAME, "searchCertificates", dType.toString());
					if (deviceInputTypeList == null)
						deviceInputTypeList = new ArrayList<Integer>();
					deviceInputTypeList.add(dType.getInstanceId()); 
				} 
			  
			  
		  

			} else {
				//get device id from input. Check all device type permissions.
				for (Iterator<Integer> it = deviceInputTypeList.iterator(); it.hasNext();) {
					Integer deviceTypeId = it.next();
					debug.trace("klmapi",CLASS_NAME, "searchCertificates","get device type id=" + deviceTypeId);
					if(deviceTypeId != null){
						KLMDeviceType dType = new KLMDeviceType();
						dType.setInstanceId(deviceTypeId);
						//check permission. if no permission, throws exception.
						KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);					
						authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
					}
				}
			}	
			deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
			template.setDeviceTypes(deviceInputTypeList);	
			debug.trace("klmapi",CLASS_NAME, "searchCertificates","call searchCertificatesMeta with " + template + ", device types in template is " + template.getDeviceTypes());
			result = APIUtil.getDataStore().searchCertificatesMeta(template, null, offset, count);
			if (result == null) {
				result = new ArrayList<KLMCertificate>(0);
			}
		} catch (TklmDataStoreException ex) {		
			debug.trace("klmapi",CLASS_NAME, "searchCertificates",ex);
			throw ex;
		} finally {
			debug.serviceExit("klmapi",CLASS_NAME, "searchCertificates");
		}
		return result;
	}
	
	@Override
	public Collection<KLMCertificate> searchCertificates(KLMUserSession user, KLMCertificate template, int offset,
			int count, String sortCol,  Map<String, String> filters, boolean needCount, CountHolder cntHolder) throws KLMException {
		debug.serviceEntry("klmapi",CLASS_NAME, "searchCertificates");
		Collection<KLMCertificate> result;
		try {
	
			List<Integer> deviceInputTypeList = template.getDeviceTypes();
			if (deviceInputTypeList == null || deviceInputTypeList.isEmpty()) {
				//no devicetype from input. search on all accessible device type resources
				Collection<KLMResource> res = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
				if (res == null || res.isEmpty() ) {
					//there is no accessible resources
					return null;
				}
				
				debug.trace("klmapi",CLASS_NAME, "searchCertificates", "accessible resources:");
				for (Iterator it = res.iterator(); it.hasNext();) {
					KLMDeviceTypeObject dTypeObj  = (KLMDeviceTypeObject) it.next();
					KLMDeviceType dType = dTypeObj.getDeviceType();
					debug.trace("klmapi",CLASS_NAME, "searchCertificates", dType.toString());
					if (deviceInputTypeList == null)
						deviceInputTypeList = new ArrayList<Integer>();
					deviceInputTypeList.add(dType.getInstanceId()); 
				} 
			  
			  
		  

			} else {
				//get device id from input. Check all device type permissions.
				for (Iterator<Integer> it = deviceInputTypeList.iterator(); it.hasNext();) {
					Integer deviceTypeId = it.next();
					debug.trace("klmapi",CLASS_NAME, "searchCertificates","get device type id=" + deviceTypeId);
					if(deviceTypeId != null){
						KLMDeviceType dType = new KLMDeviceType();
						dType.setInstanceId(deviceTypeId);
						//check permission. if no permission, throws exception.
						KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);					
						authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
					}
				}
			}	
			deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
			template.setDeviceTypes(deviceInputTypeList);	
			debug.trace("klmapi",CLASS_NAME, "searchCertificates","call searchCertificatesMeta with " + template + ", device types in template is " + template.getDeviceTypes());
			result = APIUtil.getDataStore().searchCertificatesMeta(template, null, offset, count,sortCol,filters,needCount, cntHolder);
			if (result == null) {
				result = new ArrayList<KLMCertificate>(0);
			}
		} catch (TklmDataStoreException ex) {		
			debug.trace("klmapi",CLASS_NAME, "searchCertificates",ex);
			throw ex;
		} finally {
			debug.serviceExit("klmapi",CLASS_NAME, "searchCertificates");
		}
		return result;
	}
	

	/*
	 * this method updates the alias of the certificate with the given UUID.
	 */
	@Override
	public KLMCertificate updateAliasOfCertificateForCertUUID(KLMUserSession user,  String certUUID,
			KLMCertificate certTemplate) throws KLMException {
		debug.serviceEntry("klmapi" ,CLASS_NAME, "updateAliasOfCertificateForCertUUID(KLMUserSession, String, certAttrs)");
		KLMCertificate klmCert = new KLMCertificate();
		// get the alias to set from the certTemplate object
		if(null == certTemplate) return null;
		// The caller needs update permission on one of the certificate's device types.
		KLMCertificate existingCert = searchCertificate(certUUID);
		if (existingCert == null) {
			throw new KLMException("CTGKM3260E");
		}
		KLMAuthorizationException authEx = null;
		List<Integer> typeIds = existingCert.getDeviceTypes();
		for (int i = 0; typeIds != null && i < typeIds.size(); i++) {
			KLMDeviceType dType = new KLMDeviceType();
			dType.setInstanceId(typeIds.get(i));
			try {
				authService.checkPermission(user, KLMOperation.Certificate_Update, new KLMDeviceTypeObject(dType));
				authEx = null;
				break;
			} catch (KLMAuthorizationException ex) {
				authEx = ex;
			}
		}
		if (authEx != null) {
			throw authEx;
		}
		String aliasToSet = certTemplate.getAlias();
		try{
			// call the data store and update the alias of the specified cert
			APIUtil.getDataStore().updateAliasForCertificate(certUUID, aliasToSet);
		}catch( Exception ex){
			throw new KLMException("CTGKM3260E");
		}
		
		
		klmCert = searchCertificate(certUUID);
		debug.serviceExit("klmapi" ,CLASS_NAME, "updateAliasOfCertificateForCertUUID(KLMUserSession, String, certAttrs");
		return klmCert;
	}
	
	
	@Override
	public void updateCertificate(KLMUserSession user,  String uuid, KLMCertificate certAttrs) throws KLMException{
		debug.serviceEntry("klmapi" ,CLASS_NAME, "updateCertificate(KLMUserSession, String, certAttrs)");
		//check user parameter and certAttrs
		if (certAttrs == null) {
			//do nothing
			return;
		}

		KLMCertificate oldCert = null;
		try{
			oldCert = searchCertificate(uuid);
		}catch(KLMException ex){
			authService.getAccessibleResources(user, KLMOperation.Certificate_List);
			
			throw ex;
		}
		if (oldCert == null || oldCert.getState() == KeyState.DESTROYED || oldCert.getState() == KeyState.DESTROYED_COMPROMISED) {
			KLMException ex = new KLMException(pr.getString("CTGKM0530E"));	
			this.auditFailure("modifyCertificateMetaData", uuid, null, ex);
			throw ex;
		} else {
			if (PropertyChecker.shouldDisplaySecretTags()) {			
				debug.trace("klmapi" ,CLASS_NAME, "updateCertificate", "Found a certificate in database: " + oldCert);
			} else {			
				debug.trace ("klmapi" ,CLASS_NAME, "updateCertificate", "Found a certificate in database: ******");
			}
		}
		
		//check authorization - permission to update certificate in its current device type(s).
		List<Integer> deviceTypeInt = oldCert.getDeviceTypes();
		if(deviceTypeInt.size()==1){
			KLMDeviceType dType = new KLMDeviceType();
			dType.setInstanceId(deviceTypeInt.get(0));
			KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
			authService.checkPermission(user, KLMOperation.Certificate_Update, dtypeObj);
		}else{
			//Here check if there is any device type allow certificate update operation
			boolean hasPermission = false;
			KLMAuthorizationException authEx = null;
			for(int i=0;i<deviceTypeInt.size();i++){
				try{
					KLMDeviceType dType = new KLMDeviceType();
					dType.setInstanceId(deviceTypeInt.get(i));
					KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
					authService.checkPermission(user, KLMOperation.Certificate_Update, dtypeObj);
					hasPermission = true;
					break;
				}catch( KLMAuthorizationException ex){
					authEx = ex;
				}			
			}
			if(!hasPermission){
				throw authEx;
			}
		}
		//new device type permission checking
		if(certAttrs.getDeviceType()!=-1){//update device type.
			debug.trace ("klmapi" ,CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)", "update device type of the certificate to be "+ certAttrs.getDeviceTypes());
			KLMDeviceType dType = new KLMDeviceType();
			dType.setInstanceId(certAttrs.getDeviceType());
			KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
			authService.checkPermission(user, KLMOperation.Certificate_Update, dtypeObj);			
		}
		
		
		KLMCertificate certTemplate = new KLMCertificate();
		
		//use the given version, or the stored one if none is given.
		if (certAttrs.getVersion() != -1){
			debug.trace ("klmapi" ,CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)", "get certAttrs version not -1");
			certTemplate.setVersion(certAttrs.getVersion());
		}else{
			certTemplate.setVersion(oldCert.getVersion());
		}
		
		if(certAttrs.getDescription() != null)
			certTemplate.setDescription(certAttrs.getDescription());
		
		Date currentDate = new Date();
		boolean compromised = false;
		
		
		//Trusted Updates
		int trusted = certAttrs.getTrusted();
		Date compromiseDate = certAttrs.getCompromiseDate();
		if (compromiseDate != null) {
			if (compromiseDate.after(currentDate)) {
				//Invalid Compromise Date Entered. It is future date
				throw new KLMException(pr.getString("CTGKM0532E"));
			}			
			certTemplate.setCompromiseDate(compromiseDate);
			compromised = true;
		} else {
			if (oldCert.getCompromiseDate() != null)
				compromised = true;
		}
		
		
		
		//Reject updates which try to put activation, expiration, retirement,
		//or destroy dates in the incorrect sequence.
		//Check to see whether date changes will occur that will create
		//an invalid pattern.
		boolean resetActivation = false;
		boolean resetRetirement = false;
		boolean resetDestroy= false;
		Date activationDate = null;
		Date expirationDate = null;
		Date retirementDate = null;
		Date destroyDate = null;

		
		activationDate = certAttrs.getActivationDate();
		if (activationDate != null) {
			certTemplate.setActivationDate(activationDate);
			resetActivation = true;
		} else {
			activationDate = oldCert.getActivationDate();
		}

		expirationDate = oldCert.getDeactivationDate();

		retirementDate = certAttrs.getDeactivationDate();
		if (retirementDate != null) {
			certTemplate.setDeactivationDate(retirementDate);
			resetRetirement = true;
		} else {
			retirementDate = oldCert.getDeactivationDate();
		}

		destroyDate = certAttrs.getDestroyDate();
		if (destroyDate != null) {
			certTemplate.setDestroyDate(destroyDate);
			resetDestroy = true;
		} else {
			destroyDate = oldCert.getDestroyDate();
		}
		
		if (resetActivation || resetRetirement || resetDestroy) {
			// make sure that the final result of all updates will be in order.
			if (!datesInOrder(activationDate, expirationDate, retirementDate,
					destroyDate)) {
				debug.trace("klmapi" ,CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)",
						"dates are not in order");
				throw new KLMException(pr.getString("CTGKM0533E"));
			} else {
				debug.trace("klmapi" ,CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)", "dates are in order");
			}

			// Now make sure that no date which has already passed is being changed.
			if (resetActivation && oldCert.getActivationDate() != null
					&&  oldCert.getActivationDate().before(currentDate)) {
				throw new KLMException(pr.getString("CTGKM0534E") + " " +  oldCert.getActivationDate());
			}

			if (resetRetirement && oldCert.getDeactivationDate()!= null
					&&  oldCert.getDeactivationDate().before(currentDate)) {
				throw new KLMException(pr.getString("CTGKM0535E") + " " + oldCert.getDeactivationDate());
			}

			if (resetDestroy  && oldCert.getDestroyDate() != null
					&&  oldCert.getDestroyDate().before(currentDate)) {
				throw new KLMException(pr.getString("CTGKM0536E") + " " + oldCert.getDestroyDate());
			}
		}

		// update certificate's notification setting.
		certTemplate.setNotify(certAttrs.getNotify());
		
		if(certAttrs.getDeviceTypes()!=null){
			certTemplate.setDeviceTypes(certAttrs.getDeviceTypes());
		}
		
		// merge the changes into the stored certificate.
		oldCert.merge(certTemplate);
		int state = oldCert.getState();
		if (state != KeyState.ACTIVE && state != KeyState.PREACTIVE && trusted == KLMCertificate.TRUSTED) {
			KLMException ex = new KLMException("CTGKM0753E");
			throw ex;
		}
		certTemplate.setTrusted(trusted);
		//source and target device types
		int devTypeSrc = oldCert.getDeviceType();
		int devTypeDst = certAttrs.getDeviceType();
		
		//check whether we need to update key material.
		KLMDeviceType devTypeSrc1 = APIUtil.getDataStore().lookupDeviceType(devTypeSrc);
		KLMDeviceType devTypeTarg1 = APIUtil.getDataStore().lookupDeviceType(devTypeDst);
		Boolean keyMaterialUpdateRequire = false;
		if((devTypeSrc1!=null) && (devTypeTarg1!=null)) {
			String srcDGMK = devTypeSrc1.getExtendedProperties().getProperty("deviceTypeMasterKeyEnabled");
			String destDGMK = devTypeTarg1.getExtendedProperties().getProperty("deviceTypeMasterKeyEnabled");
			String srcDGMKPending = devTypeSrc1.getExtendedProperties().getProperty("deviceTypeMasterKeyPending");
			String destDGMKPending = devTypeTarg1.getExtendedProperties().getProperty("deviceTypeMasterKeyPending");
			if( (srcDGMK != null && srcDGMK.equalsIgnoreCase("true")) || (destDGMK != null && destDGMK.equalsIgnoreCase("true")) || (srcDGMKPending != null && srcDGMKPending.equalsIgnoreCase("true")) || (destDGMKPending != null && destDGMKPending.equalsIgnoreCase("true")))
				keyMaterialUpdateRequire = true;
		}
		
		
		debug.trace ("KLMLOCKS" ,CLASS_NAME, "updateCertificate", "acquire locks");
		//Acquire the locks needed for the update
		KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock, KLMLock.deviceReadLock, KLMLock.keyCertWriteLock});
		try {

			//Validate the move if the certificate goes to a new device type.
			boolean move = (devTypeDst != -1 && devTypeSrc != devTypeDst);
			
			if (move) {
				validateCertMove(user, oldCert, devTypeDst);
			}

			//Proceed with update
			try {
				updateCert(uuid, certTemplate, keyMaterialUpdateRequire);
			} catch (KLMException ex) {
				this.auditFailure("modifyCertificateMetaData", oldCert.getAlias(), oldCert.getKeyStoreName(), ex);
				throw ex;
			}		
		} finally {
			debug.trace("KLMLOCKS" ,CLASS_NAME, "updateCertificate", "release locks");
			KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock, KLMLock.deviceReadLock, KLMLock.backupRestoreReadLock});
				
		}		
		this.auditSuccess("modifyCertificateMetaData", oldCert.getAlias(), oldCert.getKeyStoreName());

		debug.serviceExit("klmapi" ,CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)");
		return;
	}
	

/**
 * Certificate operations backed by the data store. The wwnInHex field carries state from one call
 * into a later importCert call on the same instance.
 */

	/**
	 * Checks if move certificate is allowed for device types.
	 */
	private void validateCertMove(KLMUserSession user, KLMCertificate cert, int deviceTypeTarget) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "validateCertMove");
		int deviceType = cert.getDeviceType();
		DataStoreLocal dataStore = APIUtil.getDataStore();
		KLMDeviceType devTypeSrc = dataStore.lookupDeviceType(deviceType);
		debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Source Devtype:" + devTypeSrc.getName());
		KLMDeviceType devTypeTarg = dataStore.lookupDeviceType(deviceTypeTarget);
		debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Target Devtype:" + devTypeTarg.getName());
		int baseFamily = -1;
		int devTypeInt = -1;
		if (devTypeSrc != null && devTypeTarg != null) {
			baseFamily = devTypeSrc.getBaseDeviceFamily();
			devTypeInt = devTypeSrc.getInstanceId();
			// the same device type always passes,
			// CONFLICTED device type can't be moved,
			// UNKNOWN can only move to DS8K, 3592 or SSL
			if (devTypeSrc.getInstanceId() == devTypeTarg.getInstanceId()) {
				// Moving to the same device type always passes, before any of the restrictions
				// below.
				return;
			} else if (devTypeSrc.getInstanceId() == DefaultDeviceType.CONFLICTED.ordinal()) {
				// can't move conflicted certificate device type.
				throw new KLMException("CTGKM1158E", new Object[] { cert.getAlias() });
			} else if (devTypeSrc.getInstanceId() == DefaultDeviceType.UNKNOWN.ordinal() && !(devTypeTarg.getBaseDeviceFamily() == BaseDeviceFamily.DS8K.ordinal() || devTypeTarg.getBaseDeviceFamily() == BaseDeviceFamily.TS3592.ordinal() || devTypeTarg
					.getInstanceId() == DefaultDeviceType.SSL.ordinal())) {
				// Unknown type can only be changed to DS8K or 3592 or SSL
				throw new KLMException("CTGKM1159E", new Object[] { KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName(), KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName(), KLMDeviceType.DefaultDeviceType.SSL.getDeviceTypeName() });
			} else if (devTypeSrc.getInstanceId() == DefaultDeviceType.SSL.ordinal() || devTypeSrc.getInstanceId() == DefaultDeviceType.SSLClient.ordinal() || devTypeSrc.getInstanceId() == DefaultDeviceType.SYSLOG.ordinal()
					|| devTypeSrc.getInstanceId() == DefaultDeviceType.SPIKE.ordinal() || devTypeSrc.getInstanceId() == DefaultDeviceType.SPIKEClient.ordinal()) {
				// SSL certificate device type can not be changed
				throw new KLMException("CTGKM1152E");
			} else if (devTypeSrc.getBaseDeviceFamily() != devTypeTarg.getBaseDeviceFamily() && devTypeSrc.getInstanceId() != DefaultDeviceType.UNKNOWN.ordinal()) {
				// can't change the base device family
				throw new KLMException("CTGKM1129E");
			} else {
				// other general device type move switch logic goes here
				if (baseFamily == BaseDeviceFamily.DS8K.ordinal()) {
					// The DS8K, LTO and DS5K families need no checks beyond the ones above.
					// Families not listed here also pass, by falling through without an exception.
					return;
				} else if (baseFamily == BaseDeviceFamily.LTO.ordinal()) {
					return;
				} else if (baseFamily == BaseDeviceFamily.TS3592.ordinal()) {
					debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Validating 3592 type cert move");
					debug.trace("klmapi", CLASS_NAME, "validateCertMove", "DevType: " + devTypeSrc.toString());
					Properties devTypeProps = devTypeSrc.getExtendedProperties();

					String alias1 = null;
					String alias2 = null;

					if (devTypeProps != null && !devTypeProps.isEmpty()) {
						alias1 = devTypeProps.getProperty("drive.default.alias1");
						debug.trace("klmapi", CLASS_NAME, "validateCertMove", "drive.default.alias1:" + alias1);
						alias2 = devTypeProps.getProperty("drive.default.alias2");
						debug.trace("klmapi", CLASS_NAME, "validateCertMove", "drive.default.alias2:" + alias2);
					} else {
						debug.trace("klmapi", CLASS_NAME, "validateCertMove", "extended properties are null");
					}

					// Aliases are compared case-insensitively. A certificate named as either
					// default drive alias of the source type can't be moved.
					if (alias1 != null && alias1.equalsIgnoreCase(cert.getAlias())) {
						throw new KLMException("CTGKM1125E");
					}
					if (alias2 != null && alias2.equalsIgnoreCase(cert.getAlias())) {
						throw new KLMException("CTGKM1126E");
					}

					debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Checking number of associated devices.");
					// A 3592 certificate still referenced by any device can't be moved.
					int count = this.countDevicesReferencingCert(user, cert);
					if (count > 0) {
						debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Number of associated devices: " + count);
						throw new KLMException("CTGKM1127E");
					}

					ConfigServiceImpl configSvc = new ConfigServiceImpl();
					String uuid = cert.getUUID();
					String devName = devTypeSrc.getName();
					// The move is also blocked while the certificate takes part in a default or
					// partner rollover for the source type.
					if (configSvc.isRollOver("JAG_SYSTEM_DEFAULT_ROLLOVER", uuid, devName) || configSvc.isRollOver("JAG_SYSTEM_PARTNER_ROLLOVER", uuid, devName)) {
						throw new KLMException("CTGKM1706E", new Object[] { cert.getAlias() });
					}
				} else if (baseFamily == BaseDeviceFamily.DS5K.ordinal()) {
					return;
				}
			}
		} else {
			// Reached when either device type lookup returns null. The target object is passed as
			// the message argument.
			throw new KLMException("CTGKM0630E", new Object[] { "deviceType", devTypeTarg });
		}
		debug.exit("klmapi", CLASS_NAME, "validateCertMove");
	}

	/**
	 * Update a KLMCertificate
	 * 
	 * @param UUID
	 *            UUID of the KLMCertificate to be updated
	 * @param certTemplate
	 *            The fields to be updated
	 * @throws KLMException
	 */
	private void updateCert(String UUID, KLMCertificate certTemplate, Boolean keyMaterialUpdateRequire) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "updateCertificate", new Object[] { UUID });

		if (UUID == null || certTemplate == null) {
			throw new KLMException(pr.getString("CTGKM0541E")); // CTGKM0541E
		}

		try {
			// cert to be updated
			KLMCertificate certThis = searchCertificate(UUID);

			// the template's fields are masked unless secrets may be displayed
			if (PropertyChecker.shouldDisplaySecretTags())
				debug.trace("klmapi", CLASS_NAME, "updateCertificate", "uuid=" + UUID + ", fields to be updated:" + certTemplate);
			else
				debug.trace("klmapi", CLASS_NAME, "updateCertificate", "uuid=" + UUID + ", fields to be updated:******");

			// Unboxed here, so a null flag throws NullPointerException.
			if (keyMaterialUpdateRequire) {
				// The stored material is read back by alias and copied into the template before
				// the meta update, so that update writes it as well.
				certTemplate.setCertificateMaterial(APIUtil.getDataStore().getCertificateMaterialByAlias(certThis.getAlias()).getCertificateMaterial());
			}

			// update the certificate
			APIUtil.getDataStore().updateCertificateMeta(UUID, certTemplate);

			DataStoreLocal dataStore = APIUtil.getDataStore();
			Collection<KLMKey> klmKeyCol = null;
			klmKeyCol = dataStore.searchKeysInKeyStore(certThis.getKeyStoreName(), certThis.getAlias(), -1);

			// update key meta
			Iterator<KLMKey> it = klmKeyCol.iterator();
			while (it.hasNext()) {
				KLMKey temp = it.next();
				String uuid = temp.getUUID();
				KLMKey keyTmpl = new KLMKey();
				// Each key gets a fresh template built from the certificate fields. The device
				// type is set explicitly, and the key's own version is kept.
				keyTmpl.merge(certTemplate);
				keyTmpl.setDeviceType(certTemplate.getDeviceType());
				keyTmpl.setVersion(temp.getVersion());
				// update keyMeta
				if (keyMaterialUpdateRequire) {
					ObjectTypes keyType = (new ObjectType(new ObjectTypeValue(temp.getType()))).getObjectType();
					KLMKey[] keys = dataStore.getKeyMaterialByAlias(certThis.getAlias(), keyType);
					if (keys != null) {
						// Only the first matching key's material is used. When the lookup returns
						// null, the template carries no key material.
						keyTmpl.setKeyMaterial(keys[0].getKeyMaterial());
					}
				}
				dataStore.updateKeyMeta(uuid, keyTmpl);

			}

		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", CLASS_NAME, "updateCertificate", ex);
			throw ex;
		}

		debug.exit("klmapi", CLASS_NAME, "updateCertificate");

	}

	@Override
	public KLMCertificate importCert(KLMUserSession user, String certFile, String fileFormat, KLMCertificate certTemplate, KLMKeyStore certAddress, String applicationName) throws KLMException {

		debug.serviceEntry("klmapi", CLASS_NAME, "importCert");

		// Keystore name from configuration, used to look up the certificate just imported.
		String keyStoreName = (String) config.get("config.keystore.name");
		KLMCertificate klmCert = null;

		String certUUID = importCertificate(user, certFile, fileFormat, certTemplate, certAddress, applicationName);
		klmCert = APIUtil.getDataStore().lookupCertificateByUUID(certUUID, keyStoreName);
		debug.trace("klmapi", CLASS_NAME, "importCert", "Certificate created with UUID : " + klmCert.getUUID() + "\t Alias : " + klmCert.getAlias());

		KLMDeviceType dType = APIUtil.validateCertUsage(applicationName);
		if (dType.getBaseDeviceFamily() == BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()) {
			// P2P_TO_MANY_KEYS usage needs a WWN set before this call. The certificate is already
			// imported and looked up by this point, so this throw comes after the import.
			if (wwnInHex == null) {
				throw new KLMException("CTGKM3252E", new Object[] { pr.getString("CTGKM3252E") }, null);
			} else {
				klmCert.setSubjectAlternativeName(wwnInHex);
				// Cleared so each WWN value is applied to only one imported certificate.
				wwnInHex = null;
			}
		}

		debug.serviceExit("klmapi", CLASS_NAME, "importCert");
		return klmCert;

	} // importCert

/**
 * Server-side implementation of certificate import, covering usage, algorithm and permission
 * checks.
 */

    /**
     * Imports an X.509 certificate into a keystore under the alias taken from certTemplate. An
     * existing entry with that alias and no serial number is completed in place: its certificate
     * and key pair metadata are updated. With no entry, a new certificate plus a public key record
     * are created. Returns the UUID of the stored certificate, or null if the final lookup finds
     * nothing.
     */
    @Override
    public String importCertificate(KLMUserSession user, KLMKeyStore certAddress, KLMCertificate certTemplate, X509Certificate cert,
            String applicationName) throws KLMException {
        debug.serviceEntry("klmapi", CLASS_NAME, "importCertificate");
        // The usage is resolved and the permission is checked before any keystore is touched. An
        // unknown usage or a denied user fails with nothing written.
        KLMDeviceType dType = APIUtil.validateCertUsage(applicationName);
        KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.Certificate_Import, dtypeObj);
        String keyStoreDB = certAddress.getKeyStoreName();
        try {
            
            // The keystore name is preferred and the UUID is the fallback; with neither,
            // CTGKM0523E.
            if(keyStoreDB==null) {
                keyStoreDB = certAddress.getKeyStoreUuid();
            }
            
            if (keyStoreDB==null){
                throw new KLMException("CTGKM0523E");
            }
            if (certTemplate == null){
                throw new KLMException("CTGKM0522E");
            }

            String alias = certTemplate.getAlias();
            if (alias == null) {
                throw new KLMException("CTGKM0515E");
            }
            // The alias is trimmed before validation and lookup, so " a " and "a" address the same
            // entry.
            alias = alias.trim();
            validateAliasSlashAndSingleQuote(alias);
            
            //Check if keystore exists in key store repository
            KLMKeyStore keyStore = APIUtil.getKeyStore(APIUtil.getDataStore(), certAddress);
            String storeName = keyStore.getKeyStoreName();
            
            KLMCertificate klmCert = null;
            Crypto crypto = new Crypto(keyStore);
            String certSANinHEX = null;
            try {            
                // certificate with SPIKE usage must use ECDSA 521bit public key
                if( applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName()) || applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())){
                    if( !cert.getPublicKey().getAlgorithm().startsWith("EC")) {
                        throw new InvalidAlgorithmTypeException(new Object[]{applicationName});
                    }
                    // The key size is the field size of the curve, e.g. 521 for a P-521 key. A
                    // P-256 or P-384 key gives 256 or 384 and is rejected.
                    int keysize = ((ECPublicKey) cert.getPublicKey()).getParams().getCurve().getField().getFieldSize();
                    if (keysize != 521){
                        throw new KLMException(pr.getFormattedString("CTGKM0256E", new Object[] { keysize }));
                    }
                }else if(dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()||
                		dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()){
                	debug.trace("klmapi", CLASS_NAME,"importCertificate", "The usage is one of ds8k or 3592 families, certificate algorithm is " + cert.getPublicKey().getAlgorithm());
                	if(!cert.getPublicKey().getAlgorithm().equalsIgnoreCase("RSA")){
                		throw new KLMException("CTGKM0252E", new Object[]{dType.getName()});
                	}
                } else if (dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()){
                    Collection<?> names = cert.getSubjectAlternativeNames();
                    if( names == null ){
                        throw new KLMException("CTGKM3252E");
                    }
                    //get raw bytes of the first subject alternative name
                    List alternateNames = (List)cert.getSubjectAlternativeNames().iterator().next();
                    byte[] sanInBytes = (byte[]) alternateNames.get(1);
                    certSANinHEX = TKLMUtil.byteArrayToHexString(sanInBytes);
                    debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate",
                    	"SAN for P2P type device group is : " + certSANinHEX);
                    // The WWN is the text between the first and second "0C17" in the hex form of
                    // the SAN. For example, "AA0C17BB" splits into ["AA", "BB"] and gives "BB". If
                    // the marker is absent the split yields one element and the import is
                    // rejected.
                    String[] sanBreakup = certSANinHEX.split("0C17");
                    if( sanBreakup.length < 2){
                        debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate",
                        	"Certificate doesn't have valid Subject Alternative Name");
                        throw new KLMException("CTGKM3252E");
                    }
                    wwnInHex = sanBreakup[1];
                    debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate",
                        	"WWN for P2P type device group is : " + wwnInHex);
                }
            } catch (InvalidAlgorithmTypeException e) {
                debug.trace("klmapi", CLASS_NAME,"importCertificate", "Error:Wrong algorith type for SPIKE server/client", e);
                throw e;
            } catch (KLMException ex ){
            	debug.trace("klmapi", CLASS_NAME,"importCertificate", ex);
            	throw ex;
            }  catch (Exception ex) {                
                debug.trace("klmapi", CLASS_NAME,"importCertificate", "Error loading certificate data from file", ex);
                throw new KLMException("CTGKM3252E", ex);
            }

            // The certificate text is traced only when secret tags may be shown; otherwise it is
            // masked.
            if(PropertyChecker.shouldDisplaySecretTags()){
            	debug.trace("klmapi", CLASS_NAME,"importCertificate", "Certificate to import: \n" + cert.toString());
            }else
            {
            	debug.trace("klmapi", CLASS_NAME,"importCertificate", "Certificate to import: \n******");
            }

            // Lookup Certificate in the Keystore Repository
            try {
                debug.trace("klmapi", CLASS_NAME,"importCertificate", "search " + alias + " in key store " + keyStore);
                klmCert = APIUtil.getDataStore().lookupCertificateByAlias(alias, storeName);
            } catch (TklmDataStoreException ex) {
                throw ex;
            }

            if (klmCert != null) {
            	if(PropertyChecker.shouldDisplaySecretTags()){
            		debug.trace("klmapi", CLASS_NAME,"importCertificate", "Found a matched keystore certificate, update key material with imported data. Keystore entry: " + klmCert);
            	}else{
            		debug.trace("klmapi", CLASS_NAME,"importCertificate", "Found a matched keystore certificate, update key material with imported data. Keystore entry: ******");
            	}
                KLMKey[] klmKeyPair = null;
                /*
                 * Check if available keystore certificate has valid key material already.
                 */
                if (klmCert.getSerialNumber() != null) {
                    debug.trace("klmapi", CLASS_NAME,"importCertificate", "Certificate with alias " + alias + " already exists");
                    throw new KLMException("CTGKM0540E", new Object[] { alias }, null);
                }

                /**
                 * Check if the found Keystore certificate does not already have a matching x509 certificate
                 */
                checkMatchingCert(klmCert, cert);
                
                /*
                 * Locate the matched keystore key by the keystore name and the alias
                 */
                debug.trace("klmapi", CLASS_NAME,"importCertificate", "Searching for asssociated keys");
                klmKeyPair = APIUtil.getDataStore().lookupKeyByAlias(
                        alias, keyStore.getKeyStoreName());
                if(klmKeyPair == null){
                    debug.trace("klmapi", CLASS_NAME,"importCertificate", "Keystore entry does not have a key pair!");
                } else {

                    // The stored key pair must match the imported certificate, otherwise
                    // CTGKM0584E.
                    if( !verifyKeyCert(klmKeyPair, cert)) {
                        throw new KLMException("CTGKM0584E");
                    }

                    Date startDate = TKLMUtil.formatDateToUTC(cert
                            .getNotBefore());
                    Date expirationDate = TKLMUtil.formatDateToUTC(cert
                            .getNotAfter());
                    
                    KLMKey keyTemplate = new KLMKey();

                    
                    // Certificate and keys take their activation and deactivation dates from the
                    // certificate's validity period, converted to UTC.
                    certTemplate.setActivationDate(startDate);
                    keyTemplate.setActivationDate(startDate);
                    certTemplate.setDeactivationDate(expirationDate);
                    keyTemplate.setDeactivationDate(expirationDate);
                    keyTemplate.setPending(false);
                    certTemplate.setVersion(klmCert.getVersion());
                    certTemplate.setSubjectName(cert.getSubjectX500Principal().getName());
                    certTemplate.setIssuerName(cert.getIssuerX500Principal().getName());
                    certTemplate.setSerialNumber(cert.getSerialNumber());

					// The hash is SHA-256 over the certificate's signature bytes, which is always
					// 32 bytes.
					byte[] hashData = crypto.calculateHashValue(cert.getSignature(), "SHA256");
					certTemplate.setHashValue(hashData);
                    
                    // Certificates for client usages are stored as not trusted.
                    if(applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName()) || applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName())){
                        certTemplate.setTrusted(KLMCertificate.NOT_TRUSTED);
                    }
                    DataStoreLocal dataStore = APIUtil.getDataStore();
                    KLMDeviceType devType = dataStore.lookupDeviceType(applicationName);
                    if (devType == null) {
                        throw new KLMException("CTGKM0520E", new Object[] { applicationName });
                    }
                    // validateCertMove runs only when the device type's instance id is not -1.
                    if(devType.getInstanceId() != -1)  
                        validateCertMove(user, klmCert, devType.getInstanceId());
                    int devTypeInt = devType.getInstanceId();
                    certTemplate.setDeviceType(devTypeInt);
                    certTemplate.setDigitalSignatureAlgorithm(cert.getSigAlgName());
                    UsageMask um = TKLMUtil.computeUsageMask(cert);
                    if (um != null) {
                        certTemplate.setUsageMask(um);
                    }
                    
                    try {
						byte[] encodedCert = cert.getEncoded();
						// The certificate length is the size in bytes of the DER encoding.
						certTemplate.setCertificateLength(Integer.valueOf(encodedCert.length));
						APIUtil.recordDigest(null, encodedCert, certTemplate, null, keyStore);
					} catch (CertificateEncodingException e) {
						debug.trace("klmapi", CLASS_NAME, "importCertificate", e);
						throw new KLMException(e);
					}
                    TKLMUtil.setCertAlgAndLength(certTemplate, cert.getPublicKey());
                    debug.trace("klmapi", CLASS_NAME,"importCertificate", "update certificate meta: " + certTemplate);
                    debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "acquire locks");
                    // The backup/restore read lock is taken before the key/cert write lock and
                    // released in reverse order in the finally block. Keep this order in step with
                    // every other holder of the two locks. Releasing in finally frees them even
                    // when an update throws.
                    KLMLock.tryLocks(KLMLock.backupRestoreReadLock, KLMLock.keyCertWriteLock);
                    try {

                        certTemplate.setCertificateMaterial(cert);
                        APIUtil.getDataStore().updateCertificateMeta(klmCert.getUUID(), certTemplate);
                        for(int i = 0; i < klmKeyPair.length; i++){
	                        if(PropertyChecker.shouldDisplaySecretTags()){
	                        	debug.trace("klmapi", CLASS_NAME,"importCertificate", "update key pair meta:  key uuid=" + klmKeyPair[i].getUUID() + ", new meta data "
	                                    + keyTemplate);
	                        	
	                        }else
	                        	debug.trace("klmapi", CLASS_NAME,"importCertificate", "update key pair meta:  key uuid=" + klmKeyPair[i].getUUID() + ", new meta data " +
			                                     "******");
	                        	                        
		                    // keyTemplate is shared by every key in the pair, so each key's own
		                    // version has to be set again before its update.
		                    keyTemplate.setVersion(klmKeyPair[i].getVersion());
		                    APIUtil.getDataStore().updateKeyMeta(klmKeyPair[i].getUUID(), keyTemplate);
                        }

                        debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "certificate added for device type : " + dType.getName());
                        if (dType.getName().equalsIgnoreCase("SSLSERVER")) {
                            try {
                                dataStore.getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());
                                debug.trace("klmapi", CLASS_NAME,"importCertificate","Adding SSL certificate to Agent trust store.");
                                certTemplate.getCertificateMaterial();
                                debug.trace("klmapi", CLASS_NAME,"importCertificate", "Succefully added SSL certificate to Agent trust store.");
                            }
                            catch (UnknownHostException uhe) {
                                debug.trace("klmapi", CLASS_NAME,"importCertificate", "Error resolving hostname.", uhe);
                            }
                        }
                    } finally {
                        debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "release locks");
                        KLMLock.unlock(KLMLock.keyCertWriteLock,KLMLock.backupRestoreReadLock);
                    }
                }
            } else {

                debug.trace("klmapi", CLASS_NAME,"importCertificate", "No matched keystore certificate, this is a new certificate to import");

                if (applicationName == null) {
                    throw new KLMException("CTGKM0514E");
                }
                KLMDeviceType devType = APIUtil.validateCertUsage(applicationName);
                KLMCertificateTemplate certTemp = null;
                KLMKeyTemplate keyTemplate = null;
                TemplateService templateService = ServiceFactory.getTemplateService();
                
                // certificate with SPIKE usage uses the SPIKE metadata templates
                if( applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName()) || applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())){
                    certTemp = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_SPIKE");
                    keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_KEY_METADATA_SPIKE");
                }else{
                    certTemp = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
                    keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");
                }
                
                boolean useCCA = checkCCAFlag();
                modifyKeyTemplateForZOS(certAddress, keyTemplate, useCCA);
                
                Date currentDate = TKLMUtil.formatDateToUTC(new Date());
                klmCert = APIUtil.fillInWithCertTemplate(certTemp, currentDate,
                        cert.getNotBefore(), cert.getNotAfter());
                // Both records are built from the templates chosen above. The current UTC date and
                // the certificate's validity bounds are passed in.
                KLMKey klmPubKey = APIUtil.fillInWithKeyTemplate(keyTemplate,
                        currentDate, cert.getNotBefore(), cert.getNotAfter());

                /*
                 * set certificate and key alias
                 */
                klmCert.setAlias(alias);
                klmPubKey.setAlias(alias);
                /*
                 * set keystore uuid
                 */
                klmCert.setKeyStoreUuid(keyStore.getKeyStoreUuid());
                klmPubKey.setKeyStoreUuid(keyStore.getKeyStoreUuid());
                // The deactivation date is the certificate's notAfter, replacing whatever the
                // template set.
                klmCert.setDeactivationDate(cert.getNotAfter());
                klmCert.setIssuerName(cert.getIssuerX500Principal().getName());
                klmCert.setSubjectName(cert.getSubjectX500Principal().getName());
                klmCert.setKeyStoreName(keyStore.getKeyStoreName());
                klmCert.setDeviceType(devType.getInstanceId());
                klmPubKey.setKeyStoreName(keyStore.getKeyStoreName());
                klmPubKey.setDeviceType(devType.getInstanceId());
                byte[] hashData = crypto.calculateHashValue(cert
                        .getSignature(), "SHA256");
                klmCert.setHashValue(hashData);
                // The public key record's hash is taken over the public key, not over the
                // signature.
                klmPubKey.setHashValue(crypto.calculateHashValue(cert
                        .getPublicKey()));
                klmCert.setSerialNumber(cert.getSerialNumber());
                klmCert.setCertificateMaterial(cert);
                klmCert.setDigitalSignatureAlgorithm(cert.getSigAlgName());
                UsageMask um = TKLMUtil.computeUsageMask(cert);
                if (um != null) {
                    klmCert.setUsageMask(um);
                }
                byte[] encodedCert = null;
                try {
					encodedCert = cert.getEncoded();
					klmCert.setCertificateLength(Integer.valueOf(encodedCert.length));
				} catch (CertificateEncodingException e) {
					debug.trace("klmapi", CLASS_NAME, "importCertificate", e);
					throw new KLMException(e);
				}
               
                

                klmPubKey.setType(ObjectType.ObjectTypes.PUBLIC_KEY.name());
                String tempAlg = cert.getPublicKey().getAlgorithm();
                // The JCA name "EC" is stored as "ECDSA"; RSA and DSA names are kept as reported.
                if("EC".equals(tempAlg)){
                    tempAlg = "ECDSA";
                }
                klmPubKey.setAlgorithm(tempAlg);
                klmCert.setAlgorithm(tempAlg);
                PublicKey pubKey = cert.getPublicKey();
                klmPubKey.setKeyMaterial(pubKey);
                klmPubKey.setKeyFormat(KeyFormat.X509);
                
                APIUtil.recordDigest(pubKey, null, klmPubKey, null, keyStore);
                APIUtil.recordDigest(null, encodedCert, klmCert, null, keyStore);
                // The certificate is linked to its public key before both are created in one call
                // below. No private key is involved, since an import carries only the public part.
                linkObjects(klmCert, null, klmPubKey);
                // The stored length is the RSA modulus size in bits (a 2048-bit modulus gives
                // 2048). EC keys use the curve field size.
                if (pubKey instanceof RSAKey) {
                    BigInteger bits = ((RSAKey) pubKey).getModulus();
                    int bitLen = bits.bitLength();
                    debug.trace("klmapi", CLASS_NAME,"importCertificate", "Is RSA public key, bit len=" + bitLen);
                    klmPubKey.setLength(bitLen);
                    klmCert.setLength(bitLen);
                } else if (pubKey instanceof DSAKey) {
                    BigInteger bits = ((DSAPublicKey) pubKey).getY();
                    int bitLen = bits.bitLength();
                    debug.trace("klmapi", CLASS_NAME,"importCertificate", "Is DSA public key, bit len=" + bitLen);
                    klmPubKey.setLength(bitLen);
                    klmCert.setLength(bitLen);
                } else if (pubKey instanceof ECPublicKey) {
                	int keysize = ((ECPublicKey) pubKey).getParams().getCurve().getField().getFieldSize();
                	debug.trace("klmapi", CLASS_NAME,"importCertificate", "Is EC public key, bit len=" + keysize);
                	klmPubKey.setLength(keysize);
                	klmCert.setLength(keysize);
                }
                
                DataStoreLocal dataStore = APIUtil.getDataStore();
                if (devType == null) {
                    throw new KLMException("CTGKM0520E", new Object[] { applicationName });
                }
                int devTypeInt = devType.getInstanceId();
                klmCert.setDeviceType(devTypeInt);
    

                if( (applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName()) || applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName()))  && !cert.getPublicKey().getAlgorithm().startsWith("EC")){
                    throw new InvalidAlgorithmTypeException(new Object[]{applicationName});
                }


                debug.trace("klmapi", CLASS_NAME,"importCertificate", "create certificate meta data: " + klmCert);
                if(applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName()) 
                		|| applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())){
                    klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
                }
                
                debug.trace("klmapi", CLASS_NAME,"importCertificate", "create certificate meta data: " + klmCert);
                debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "acquire locks");
                debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "certificate added for device type : " + dType.getName());
                KLMLock.tryLocks(KLMLock.backupRestoreReadLock, KLMLock.keyCertWriteLock);
                try {
                    APIUtil.getKMIPDataStore().createCertificate(klmCert, null, klmPubKey);
                    debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "certificate added for device type : " + dType.getName());
                    if (dType.getName().equalsIgnoreCase("SSLSERVER")) {
                        try {
                            dataStore.getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());
                            debug.trace("klmapi", CLASS_NAME,"importCertificate","Adding SSL certificate to Agent trust store.");
                            klmCert.getCertificateMaterial();
                            debug.trace("klmapi", CLASS_NAME,"importCertificate", "Succefully added SSL certificate to Agent trust store.");
                        }
                        catch (UnknownHostException uhe) {
                            debug.trace("klmapi", CLASS_NAME,"importCertificate", "Error resolving hostname.", uhe);
                        }
                    }
                } catch (DuplicateKeyException ex) {
                    debug.trace("klmapi", CLASS_NAME,"importCertificate", ex);
                    String sname = keyStore.getKeyStoreLocation();
                    if(sname == null)
                        sname = keyStore.getKeyStoreName();
                    auditFailure("addKeyStoreEntry", pr2.getString("alias") + ":" + alias, storeName,
                            ex.getLocalizedMessage());
                    throw new KLMException("CTGKM0592E", new Object[] { alias });
                } finally {
                    debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "release locks");
                    KLMLock.unlock(KLMLock.keyCertWriteLock, KLMLock.backupRestoreReadLock);
                }
                
                KLMCertificate klmCertResult = null;
    
                // The certificate is read back after creation to return the UUID under which the
                // data store saved it.
                klmCertResult = APIUtil.getDataStore()
                        .lookupCertificateByAlias(alias, storeName);
                klmCert = klmCertResult;
            }

            // A null lookup result gives a null return rather than an exception.
            if (klmCert == null) {
                return null;
            }
            debug.trace("klmapi", CLASS_NAME,"importCertificate", "successfully imported certificate, uuid=" + klmCert.getUUID());
            return klmCert.getUUID();
        } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME,"importCertificate", "Exception: " + e.getMessage(), e);
            throw e;
        } finally {
            debug.serviceExit("klmapi", CLASS_NAME, "importCertificate");
        }
    }

/**
 * Implements certificate import for the certificate operation SPI. Each import checks permission,
 * parses the file, applies per-device-type key rules and writes under the key/cert locks.
 */

	/**
	 * Imports one X.509 certificate from a file into the key store under the trimmed alias. An
	 * existing alias without a certificate is filled in and its key pair updated. Otherwise a new
	 * certificate and public key are created. Returns the stored UUID, or null if the reload finds
	 * nothing. Failures are audited and rethrown.
	 */
	@Override
	public String importCertificate(KLMUserSession user, String certFile, String fileFormat, KLMCertificate certTemplate,
			KLMKeyStore certAddress, String applicationName) throws KLMException {
		String methodName = "importCertificate";
		debug.serviceEntry("klmapi", CLASS_NAME, methodName);

		String keyStoreDB = "";
		KLMDeviceType dType = APIUtil.validateCertUsage(applicationName);
		KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
		// The permission check runs before the try, so a denial is not audited by the failure
		// handler at the end of this method.
		authService.checkPermission(user, KLMOperation.Certificate_Import, dtypeObj);

		try {

			// fail fast
            if (certAddress == null)
            	throw new KLMException("CTGKM0523E");
            // The key store name is preferred and the UUID is the fallback. If both are null the
            // import fails with CTGKM0523E.
            if ((keyStoreDB = certAddress.getKeyStoreName()) == null) keyStoreDB=certAddress.getKeyStoreUuid();
            if  (keyStoreDB == null)
            	throw new KLMException("CTGKM0523E");

            if (certFile == null)
            	throw new KLMException("CTGKM0526E");
            if (certTemplate == null)
            	throw new KLMException("CTGKM0522E");

			String alias = certTemplate.getAlias();
			if (alias == null)
			{
				throw new KLMException("CTGKM0515E");
			}
			// The alias is trimmed before validation and lookup, so " a " and "a" address the same
			// entry.
			alias = alias.trim();
			// Validate the alias before anything is stored.
			validateAliasSlashAndSingleQuote(alias);

			KLMKeyStore keyStore = APIUtil.getKeyStore(APIUtil.getDataStore(), certAddress);
            String storeName = keyStore.getKeyStoreName();

			X509Certificate cert = null;
			KLMCertificate klmCert = null;
			KLMKey klmKey = null;

			certFile = APIUtil.getFileAbsolutePath(certFile);

			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("klmapi", CLASS_NAME, methodName, "Import file absolute path is " + certFile);
			} else {
				debug.trace("klmapi", CLASS_NAME, methodName, "Import file absolute path is ******");
			}

			// Open File
			InputStream is = null;
			boolean isBase64 = false;
			boolean isDer = false;
			InputStream base64is=null;
			// The file is opened twice. The first stream is only used to detect Base64 and is
			// closed. Non-Base64 input is read again from a fresh stream, so parsing starts at the
			// first byte of the file.
			try {
				is = new FileInputStream(certFile);
				base64is = APIUtil.getBase64Data(is);
				is.close();

				if (base64is != null) {
					// Base64 data
					isBase64 = true;
					is = base64is;
				} else {
					is = new FileInputStream(certFile);
				}
			}
			catch (IOException ex)
			{
				try {
					if(is != null)
						is.close();
				} catch (IOException e) {
				}
				// The path in the error message is masked.
				throw new KLMException("CTGKM0543E", new Object[] {SKLMDataPathMaskHandler.getInstance().maskInMessageString(ex.getLocalizedMessage())},ex);
			}

			debug.trace("klmapi", CLASS_NAME, methodName, "actual file format is " +
					(isBase64 ? "Base64" : (isDer ? "DER" : "PEM")) +
					", specified file format is " + fileFormat);

			// A null format skips this check. Base64 input accepts "Base64" or "Pem". All other
			// input accepts only "Der". An unknown name fails with CTGKM0521E and a mismatch fails
			// with CTGKM0542E.
			if (fileFormat != null)
			{
				if (!(fileFormat.equalsIgnoreCase("Base64") || fileFormat.equalsIgnoreCase("Der") || fileFormat.equalsIgnoreCase("Pem")))
					throw new KLMException("CTGKM0521E", new Object[]{fileFormat});
				else if ((isBase64 && !(fileFormat.equalsIgnoreCase("Base64") || fileFormat.equalsIgnoreCase("Pem")))
						|| (!isBase64 && !fileFormat.equalsIgnoreCase("Der")))
					throw new KLMException("CTGKM0542E", new Object[]{fileFormat});
			}

			CertificateFactory cf = null;
			Crypto crypto = new Crypto(keyStore);
			String providerName = OldFipsOption.ProviderDefault();
			String deviceWWNinHEX = null;
			String certSANinHEX = null;
			try {
				cf = CertificateFactory.getInstance("X.509", providerName);
			
				// Only the first certificate in the stream is parsed.
				cert = (X509Certificate) cf.generateCertificate(is);
				//support spike group or client device type only for ec cert
				if(applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName()) ||
						applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
					String algorithm = cert.getPublicKey().getAlgorithm();
					if (!algorithm.startsWith("EC")) {
						throw new InvalidAlgorithmTypeException(new Object[] { applicationName });
					}
					else {
						ECPublicKey ecPublicKey = (ECPublicKey) cert.getPublicKey();
						int keysize = ecPublicKey.getParams().getCurve().getField().getFieldSize();
						
						if (keysize != 521) {
							throw new KLMException(pr.getFormattedString("CTGKM0256E", new Object[] {keysize}));
						}
					}
				}
				else if((dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal())||
						(dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal())){
					debug.trace("klmapi", CLASS_NAME, methodName, 
							"The usage is one of ds8k or 3592 families, certificate algorithm is " + cert.getPublicKey().getAlgorithm());
					if (!cert.getPublicKey().getAlgorithm().equalsIgnoreCase("RSA")) {
						throw new KLMException("CTGKM0252E", new Object[] {dType.getName()});
					}
				}
				else if (dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()) {
					Collection names = cert.getSubjectAlternativeNames();
					if (names != null) {
						List alternateNames = (List)cert.getSubjectAlternativeNames().iterator().next();
						byte[] sanInBytes = (byte[])alternateNames.get(1);
						certSANinHEX = TKLMUtil.byteArrayToHexString(sanInBytes);
						debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate", "SAN for P2P type device group is : " + certSANinHEX);

						// The WWN follows the "0C17" marker in the hex form of the SAN
						String[] sanBreakup = certSANinHEX.split("0C17");
						if (sanBreakup.length < 2) {
							debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate", "Certificate doesn't have valid Subject Alternative Name");
							throw new KLMException("CTGKM3252E");
						}
						
						wwnInHex = sanBreakup[1];
						debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate", "WWN for P2P type device group is : " + wwnInHex);
					}
					else {
						throw new KLMException("CTGKM3252E");
					}
				}
			}catch(InvalidAlgorithmTypeException e){
				debug.trace("klmapi", CLASS_NAME,
						methodName, "Error:Wrong algorith type for SPIKE server/client", e);
				throw e;
			}
			catch(KLMException ex)
			{
				debug.trace("klmapi", CLASS_NAME,
						methodName, ex);

				throw ex;
			}
			catch (Exception ex)
			{
				debug.trace("klmapi", CLASS_NAME,
						methodName, "Error loading certificate data from file", ex);
				if (isBase64)
					throw new KLMException("CTGKM0542E", new Object[]{"Base64"}, ex);
				else
					throw new KLMException("CTGKM0542E", new Object[]{"DER / PEM"}, ex);
			}
			finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
			}

			// A certificate that is not yet valid is accepted;
			// only an expired certificate fails.
			if (cert != null) {
			    try {
				cert.checkValidity();
			    } catch (CertificateExpiredException e) {
				throw new KLMException("CTGKM3529E");
			    } catch (CertificateNotYetValidException e) {
			    }
			}



			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("klmapi", CLASS_NAME, methodName, "Certificate to import: \n" + cert.toString());
			} else {
				debug.trace("klmapi", CLASS_NAME, methodName, "Certificate to import: \n******");
			}

			try {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "search " + alias + " in key store " + keyStore);
				klmCert = APIUtil.getDataStore().lookupCertificateByAlias(alias, storeName);
			} catch (TklmDataStoreException ex) {
				throw ex;
			}

			if (klmCert != null) {
				if (PropertyChecker.shouldDisplaySecretTags()) {
					debug.trace("klmapi", CLASS_NAME, "importCertificate",
							"Found a matched keystore certificate, update key material with imported data. Keystore entry: " + klmCert);
				} else {
					debug.trace("klmapi", CLASS_NAME, "importCertificate",
							"Found a matched keystore certificate, update key material with imported data. Keystore entry: ******");
				}

				KLMKey[] klmKeyPair = null;

				// Only an existing entry that has no serial number yet can take imported
				// certificate material. An entry that already holds a certificate is rejected.
				if (klmCert.getSerialNumber() != null) { // Certificate with the same alias exists
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Certificate with alias " + alias + " already exists");
					throw new KLMException("CTGKM0540E", new Object[]{alias}, null);
				}

				checkMatchingCert(klmCert, cert);

				debug.trace("klmapi", CLASS_NAME,
						methodName, "Searching for asssociated keys");
				// Keys are found by the same alias. With no key pair, no metadata is written, yet
				// the import is still audited as a success and the existing entry's UUID is
				// returned.
				klmKeyPair = APIUtil.getDataStore().lookupKeyByAlias(alias, keyStore.getKeyStoreName());
				if (klmKeyPair == null) {
					debug.trace("klmapi", CLASS_NAME,
							methodName, "Keystore entry does not have a key pair!");
				} else {
					// The certificate's public key must match the stored key pair, otherwise the
					// import fails with CTGKM0584E.
					if (!verifyKeyCert(klmKeyPair, cert)) {
						throw new KLMException("CTGKM0584E");
					}

					// The certificate and its keys both take the certificate's validity window,
					// converted to UTC.
					Date startDate = TKLMUtil.formatDateToUTC(cert.getNotBefore());
					Date expirationDate = TKLMUtil.formatDateToUTC(cert.getNotAfter());

					KLMKey keyTemplate = new KLMKey();
					certTemplate.setActivationDate(startDate);
					keyTemplate.setActivationDate(startDate);
					certTemplate.setDeactivationDate(expirationDate);
					keyTemplate.setDeactivationDate(expirationDate);
					keyTemplate.setPending(false);
					if(applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SSL.getDeviceTypeName())) { 
						certTemplate.setCertificateType(new Type(new Type.TypeValue(Type.CertificateType.X509.ordinal())));
					}
					certTemplate.setVersion(klmCert.getVersion());
					certTemplate.setSubjectName(cert.getSubjectX500Principal().getName());
					certTemplate.setIssuerName(cert.getIssuerX500Principal().getName());
					certTemplate.setSerialNumber(cert.getSerialNumber());
					// The hash covers the signature bytes, not the whole encoding. The new-import
					// branch hashes the same bytes, so both branches store comparable values.
					byte[] hashData = crypto.calculateHashValue(cert.getSignature(), "SHA256");
					certTemplate.setHashValue(hashData);

					if(applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName()) ||
							applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName())){
						certTemplate.setTrusted(KLMCertificate.NOT_TRUSTED);
					}

					// Use the device type passed in for the certificate
					DataStoreLocal dataStore = APIUtil.getDataStore();
					KLMDeviceType devType = dataStore.lookupDeviceType(applicationName);
					if (devType == null) {
						throw new KLMException("CTGKM0520E", new Object[]{applicationName});
					}
					// A device type instance ID of -1 skips move validation.
					if(devType.getInstanceId() != -1) {
						validateCertMove(user, klmCert, devType.getInstanceId());
					}
					int devTypeInt = devType.getInstanceId();
					certTemplate.setDeviceType(devTypeInt);
					certTemplate.setDigitalSignatureAlgorithm(cert.getSigAlgName());
					UsageMask um = TKLMUtil.computeUsageMask(cert);
					if (um != null)
						certTemplate.setUsageMask(um);

					try {
						byte[] encodedCert = cert.getEncoded();
						certTemplate.setCertificateLength(Integer.valueOf(encodedCert.length));
						APIUtil.recordDigest(null, encodedCert, certTemplate, null, keyStore);
					} catch (CertificateEncodingException e) {
						debug.trace("klmapi", CLASS_NAME, "importCertificate", e);
						throw new KLMException(e);
					}

					TKLMUtil.setCertAlgAndLength(certTemplate, cert.getPublicKey());

					// Update the certificate instance we found with updated info
					debug.trace("klmapi", CLASS_NAME, "importCertificate",
							"update certificate meta: " + certTemplate);

					debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "acquire locks");
					// Locks are taken in the order backup/restore read, then key/cert write, and
					// released in reverse in the finally block. Both branches keep this order.
					KLMLock.tryLocks(new KLMLock[]{KLMLock.backupRestoreReadLock,
					        		KLMLock.keyCertWriteLock});
					try {
						certTemplate.setCertificateMaterial(cert);
						APIUtil.getDataStore().updateCertificateMeta(klmCert.getUUID(), certTemplate);

						// Update associated key pairs
						for (int i = 0; i < klmKeyPair.length; i++) {
							if (PropertyChecker.shouldDisplaySecretTags()) {
								debug.trace("klmapi", CLASS_NAME, "importCertificate",
										"update key pair meta: " + " key uuid=" + klmKeyPair[i].getUUID() + ", new meta data " + keyTemplate);
							} else {
								debug.trace("klmapi", CLASS_NAME, "importCertificate",
										"update key pair meta: " + " key uuid=" + klmKeyPair[i].getUUID() + ", new meta data ******");
							}

							keyTemplate.setVersion(klmKeyPair[i].getVersion());

							APIUtil.getDataStore().updateKeyMeta(klmKeyPair[i].getUUID(), keyTemplate);

						}
						debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "certificate added for device type : " + dType.getName());
						if (dType.getName().equalsIgnoreCase("SSLSERVER") ) {
							try {
								dataStore.getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());
								debug.trace("klmapi", CLASS_NAME, "importCertificate", "Adding SSL certificate to Agent trust store.");
								certTemplate.getCertificateMaterial();
								debug.trace("klmapi", CLASS_NAME, "importCertificate", "Succefully added SSL certificate to Agent trust store.");
							}catch (UnknownHostException uhe) {
								debug.trace("klmapi", CLASS_NAME, "importCertificate", "Error resolving hostname.",uhe);
							}
						}
					}
					finally {
					    debug.trace("KLMLOCKS", CLASS_NAME,
						    methodName, "release locks");
					    KLMLock.unlock(new KLMLock[]{KLMLock.keyCertWriteLock,
						    KLMLock.backupRestoreReadLock});
					}
				}
			} else {
				// Create new instance of certificate object

				debug.trace("klmapi", CLASS_NAME,
						"importCertificate", "No matched keystore certificate, this is a new certificate to import");

				if(applicationName == null){
					throw new KLMException("CTGKM0514E");
				}
				KLMDeviceType devType = APIUtil.validateCertUsage(applicationName);
				KLMCertificateTemplate certTemp = null;
				KLMKeyTemplate keyTemplate = null;
				TemplateService templateService = ServiceFactory.getTemplateService();

				if(applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName()) ||
						applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())){
					certTemp = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_SPIKE");
					keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_KEY_METADATA_SPIKE");
				}else{
					certTemp = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
					keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");
				}
				boolean cca = checkCCAFlag();
				modifyKeyTemplateForZOS(certAddress, keyTemplate, cca);
				Date currentDate = TKLMUtil.formatDateToUTC(new Date());

				klmCert = APIUtil.fillInWithCertTemplate(certTemp, currentDate,
						cert.getNotBefore(), cert.getNotAfter());
				KLMKey klmPubKey = APIUtil.fillInWithKeyTemplate(keyTemplate, currentDate,
						cert.getNotBefore(), cert.getNotAfter());

				klmCert.setAlias(alias);
				klmPubKey.setAlias(alias);

				klmCert.setKeyStoreUuid(keyStore.getKeyStoreUuid());
				klmPubKey.setKeyStoreUuid(keyStore.getKeyStoreUuid());

				klmCert.setDeactivationDate(cert.getNotAfter());
				klmCert.setIssuerName(cert.getIssuerX500Principal().getName());
				klmCert.setSubjectName(cert.getSubjectX500Principal().getName());
				klmCert.setKeyStoreName(keyStore.getKeyStoreName());
				klmCert.setDeviceType(devType.getInstanceId());

				klmPubKey.setKeyStoreName(keyStore.getKeyStoreName());
				klmPubKey.setDeviceType(devType.getInstanceId());
				byte[] hashData = crypto.calculateHashValue(cert.getSignature(), "SHA256");
				klmCert.setHashValue(hashData);
				// The public key record hashes the key itself, while the certificate record hashes
				// the signature.
				klmPubKey.setHashValue(crypto.calculateHashValue(cert.getPublicKey()));

				klmCert.setSerialNumber(cert.getSerialNumber());
				klmCert.setCertificateMaterial(cert);

				klmCert.setDigitalSignatureAlgorithm(cert.getSigAlgName());
				UsageMask um = TKLMUtil.computeUsageMask(cert);
				if (um != null)
					klmCert.setUsageMask(um);

				byte[] encodedCert = null;
				try {
					encodedCert = cert.getEncoded();
					klmCert.setCertificateLength(Integer.valueOf(encodedCert.length));
				} catch (CertificateEncodingException e) {
					debug.trace("klmapi", CLASS_NAME, "importCertificate", e);
					throw new KLMException(e);
				}


				PublicKey pubKey = null;

				klmPubKey.setType(ObjectType.ObjectTypes.PUBLIC_KEY.name());
				String tempAlg = cert.getPublicKey().getAlgorithm();
				// The provider names EC keys "EC", and both the key and the certificate record it
				// as "ECDSA".
				if ("EC".equals(tempAlg)) {
					tempAlg="ECDSA";
				}

				klmPubKey.setAlgorithm(tempAlg);
				klmCert.setAlgorithm(tempAlg);
				pubKey = cert.getPublicKey();
				klmPubKey.setKeyMaterial(pubKey);
				klmPubKey.setKeyFormat(KeyFormat.X509);
				APIUtil.recordDigest(pubKey, null, klmPubKey, null, keyStore);

				APIUtil.recordDigest(null, encodedCert, klmCert, null, keyStore);

				this.linkObjects(klmCert, null, klmPubKey);

				// The stored length depends on the key type. For RSA it is the modulus bit length,
				// for example 2048. For DSA it is the bit length of the public value Y, which can
				// fall below the parameter size. For EC it is the field size, for example 256 on
				// P-256.
				if (pubKey instanceof RSAKey) {
					BigInteger bits = ((RSAKey)pubKey).getModulus();
					int bitLen = bits.bitLength();
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Is RSA public key, bit len=" + bitLen);
					klmPubKey.setLength(bitLen);
					klmCert.setLength(Integer.valueOf(bitLen));
				} else if (pubKey instanceof DSAKey){
					BigInteger bits = ((DSAPublicKey)pubKey).getY();
					int bitLen = bits.bitLength();
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Is DSA public key, bit len=" + bitLen);
					klmPubKey.setLength(bitLen);
					klmCert.setLength(Integer.valueOf(bitLen));
				} else if (pubKey instanceof ECPublicKey) {
					ECPublicKey ecPublicKey = (ECPublicKey) pubKey;
					int keysize = ecPublicKey.getParams().getCurve().getField().getFieldSize();
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Is EC public key, bit len=" + keysize);
					klmPubKey.setLength(keysize);
					klmCert.setLength(Integer.valueOf(keysize));
				}

				//if device type is passed in, modify the deviceType for the certificate
				DataStoreLocal dataStore = APIUtil.getDataStore();
				if (devType == null) {
					throw new KLMException("CTGKM0520E", new Object[]{applicationName});
				}
				int devTypeInt = devType.getInstanceId();
				klmCert.setDeviceType(devTypeInt);
				//add spike specific code
				if (applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName()) ||
						applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
					String algorithm = cert.getPublicKey().getAlgorithm();
					if (!algorithm.startsWith("EC")) {
						throw new InvalidAlgorithmTypeException(new Object[] { applicationName });
					}
				}

				debug.trace("klmapi", CLASS_NAME,
						"importCertificate", "create certificate meta data: " + klmCert);

				// SSL and SPIKE client certificates are stored as not trusted.
				if(applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName()) ||
						applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())){
					klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
				}

				debug.trace("klmapi", CLASS_NAME,
						"importCertificate", "create certificate meta data: " + klmCert);

				debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "acquire locks");
				debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "certificate added for device type : " + dType.getName());
				KLMLock.tryLocks(new KLMLock[]{KLMLock.backupRestoreReadLock,
				        	KLMLock.keyCertWriteLock});
				try {
					APIUtil.getKMIPDataStore().createCertificate(klmCert, null, klmPubKey);

					debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "certificate added for device type : " + dType.getName());
					if (dType.getName().equalsIgnoreCase("SSLSERVER") ) {
						try {
							//This is SSL server cert being uploaded, add trust store entry to agent table also.
							KMTMultiMasterInstance myInstance = dataStore.getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());
							debug.trace("klmapi", CLASS_NAME, "importCertificate", "Adding SSL certificate to Agent trust store.");
							X509Certificate trustedCert = klmCert.getCertificateMaterial();
							// An SSLSERVER certificate is also added to the agent trust store of
							// the instance that matches the local host name. If the host name
							// cannot be resolved, this is only traced and the import still
							// succeeds.
							this.insertAgentTruststoreCertificate(myInstance.getInstanceId(),alias,trustedCert);
							debug.trace("klmapi", CLASS_NAME, "importCertificate", "Succefully added SSL certificate to Agent trust store.");
						}catch (UnknownHostException uhe){
							debug.trace("klmapi", CLASS_NAME, "importCertificate", "Error resolving hostname.",uhe);
						}
					}
				}
				catch(DuplicateKeyException ex) //duplicate certificate alias or key hash
				{
					debug.trace("klmapi", CLASS_NAME,
							"importCertificate", ex);
					String sname = keyStore.getKeyStoreLocation();
					if (sname == null)
					{
						sname = keyStore.getKeyStoreName();
					}
					auditFailure("addKeyStoreEntry", pr2.getString("alias") + ":" + alias, storeName, ex.getLocalizedMessage());

					throw new KLMException("CTGKM0592E", new Object[] {alias});
				}
				finally {
				    debug.trace("KLMLOCKS", CLASS_NAME,
					    "importCertificate", "release locks");
				    KLMLock.unlock(new KLMLock[]{KLMLock.keyCertWriteLock,
					    KLMLock.backupRestoreReadLock});
				}

				// Reload the stored certificate from the database
				KLMCertificate klmCertResult = null;
				// The result is reloaded from the database so the returned UUID is the one the
				// store assigned.
				klmCertResult = APIUtil.getDataStore().lookupCertificateByAlias(alias, storeName);
				klmCert = klmCertResult;
			}
			// A single success audit covers both the update branch and the create branch.
			auditSuccess("addKeyStoreEntry", certFile, keyStoreDB, pr.getString("CTGKM0504I") + alias);

			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("klmapi", CLASS_NAME, "importCertificate",
						"create certificate entry in database: " + klmCert);
			} else {
				debug.trace("klmapi", CLASS_NAME, "importCertificate",
						"create certificate entry in database: ******");
			}

			if (klmCert == null) {
				return null;
			} else {
				debug.trace("klmapi", CLASS_NAME, methodName,
						"successfully imported certificate, uuid=" + klmCert.getUUID());

				return klmCert.getUUID();
			}
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, methodName,
					"Exception: " + e.getMessage(), e);
			auditFailure("addKeyStoreEntry", certFile, keyStoreDB, e.getLocalizedMessage());
			throw e;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, methodName);
		}
	}


/**
 * Certificate operations. Registration builds a KLMCertificate from an X509Certificate plus KMIP
 * attributes and stores it.
 */
	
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
		UsageMask usageMask = kmipObject.getUsageMask();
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
			c = x509Cert.getIssuerAlternativeNames();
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
			klmCert.setUsageMask(usageMask);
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
					klmCert.addCustom(iter.next());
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

/**
 * Registers an X.509 certificate as a KMIP certificate object and stores it in the KMT object
 * table.
 */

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

/**
 * KMIP certificate operations behind the CertificateOperationServiceSpi.
 */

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
			throw new KLMException(e);
		} catch (PrivilegedActionException e) {
			e.printStackTrace();
			throw new KLMException(e);
		}

		return certifiedObject;
	}

/**
 * Certificate operations on the trust store and on stored certificates. Import and delete record a
 * failure audit for every KLMException and then rethrow it, so callers still see the original
 * error.
 */

    @Override
    public String importTrustedCertificate(KLMUserSession user, String certFile, String fileFormat, KLMCertificate certTemplate) throws KLMException {
        final String METHOD_NAME = "importTrustedCertificate";
        debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME);

        try {
            TrustStore tklmTrust = new TrustStore();
            authService.checkPermission(user, KLMOperation.TrustStore, tklmTrust);

            if (certFile == null) {
                throw new KLMException("CTGKM0526E");
            }

            if (certTemplate == null) {
                // template is needed to obtain certificate alias
                throw new KLMException("CTGKM0522E");
            }

            String alias = certTemplate.getAlias();
            if (alias == null) {
                throw new KLMException("CTGKM0515E");
            }
            alias = alias.trim();

            // Truststore
            X509Certificate cert = null;
            X509Certificate existingCert = null;

            // Certificate Factory
            CertificateFactory cf = null;

            // Resolve the import file to an absolute path.
            certFile = APIUtil.getFileAbsolutePath(certFile);
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Import file absolute path is " + certFile);

            File importFile = new File(certFile);
            boolean isPathInDataFolder = false;
            // Any error while resolving the data folder counts as "outside", so the import is
            // refused rather than allowed.
            try {
                isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(importFile);
            } catch (Exception ioe) {
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, ioe.getMessage(), ioe);
                isPathInDataFolder = false;
            }

            // Only files inside the data folder may be read. The check runs on the absolute path,
            // after relative names have been resolved.
            if (!isPathInDataFolder) {
                String messageId = "CTGKM3265E";
                Object args[] = {importFile.getAbsolutePath()};
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, pr.getFormattedString(messageId, args));
                throw new KLMException(messageId, args);
            }

            // Constructing S/MIME (Base64), PEM (Base64), Der (raw binary) cert stream.
            InputStream is = null;
            boolean isBase64 = false;
            boolean isDer = false;

            InputStream base64is = null;

            try {
                is = new FileInputStream(certFile);

                // A non-null result means the file was Base64 text, and that stream is parsed from
                // now on. On null the probe stream is already closed, so the file is reopened from
                // its first byte and parsed as raw DER.
                base64is = APIUtil.getBase64Data(is);

                is.close();

                // It's text file stream (Base64)
                if (base64is != null) {
                    isBase64 = true;
                    is = base64is;

                }
                else {
                    is = new FileInputStream(certFile);
                }

            } catch (IOException ex) {
                try {
                    if (is != null) {is.close();}
                } catch (IOException e) {
                }
                throw new KLMException("CTGKM0543E", new Object[] {SKLMDataPathMaskHandler.getInstance().maskInMessageString(ex.getLocalizedMessage())}, ex);
            }

            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "actual file format is " +
                    (isBase64 ? "Base64" : (isDer ? "DER" : "PEM")) +
                    ", specified file format is " + fileFormat);

            // The file's actual format is detected, and fileFormat is only checked against it.
            // Only "Base64" or "Der" are accepted, in any case, and null skips the check. For
            // example, a Base64 file imported with fileFormat "Der" fails with CTGKM0542E.
            if (fileFormat != null) {
                if (!fileFormat.equalsIgnoreCase("Base64") && !fileFormat.equalsIgnoreCase("Der")) {
                    throw new KLMException("CTGKM0521E", new Object[]{fileFormat});
                }

                // Verify whether the file is in the format specified by file format
                if ((isBase64 && !fileFormat.equalsIgnoreCase("Base64")) ||
                        (!isBase64 && !fileFormat.equalsIgnoreCase("Der"))) {
                    throw new KLMException("CTGKM0542E", new Object[]{fileFormat});
                }
            }

            // It is OK that that fileformat is null. Data file format is actually detected.
            // If it is null just by chance, it does not matter.

            // Now load the certificate.
            try {
                cf = CertificateFactory.getInstance("X.509", new Crypto().getProviderName());
                cert = (X509Certificate) cf.generateCertificate(is);

            } catch (Exception ex) {
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Error loading certificate data from file", ex);
                if (isBase64) {
                    throw new KLMException("CTGKM0543E", new Object[] {ex.getLocalizedMessage()}, ex);
                } else {
                    throw new KLMException("CTGKM0542E", new Object[]{"DER"}, ex);
                }
            }

            // Certificate contents appear in the trace only when secret tags may be displayed.
            // Otherwise a mask is logged.
            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Certificate to import: \n" + cert.toString());
            } else {
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Certificate to import: \n ******");
            }

            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "search " + alias + " in trust store " + tklmTrust);
            // An existing alias is rejected, never overwritten. The alias was trimmed above, so "
            // a " and "a" name the same entry.
            existingCert = tklmTrust.getCertificate(alias);
            if (existingCert != null) {
                // if a truststore certificate is found, do not import new one
                if (PropertyChecker.shouldDisplaySecretTags()) {
                    debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Found a matched truststore certificate, do not import. Keystore entry: " + existingCert);
                } else {
                    debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Found a matched truststore certificate, do not import. Keystore entry: ******");
                }
                throw new KLMException("CTGKM0540E", new Object[]{alias}, null);
            }

            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "No matched truststore certificate, this is a new certificate to import");
            tklmTrust.setCertificate(alias, cert);

            // The success audit is written only after setCertificate returns, so a store failure
            // reaches the catch below and is audited as a failure instead.
            auditSuccess("addTrustStoreEntry", certFile, "tklmTruststore.jceks", pr.getString("CTGKM0504I") + alias);

            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "create certificate entry in database: " + cert);
            } else {
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "create certificate entry in database: ******");
            }
            if (cert == null) {
                return null;
            }

            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "successfully imported trusted certificate, alias=" + alias);
            return alias;
        }
        catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Exception: " + e.getMessage(), e);

            // The audit needs some text. When the exception has no localized message, the full
            // stack trace is used instead.
            String localisedMessage = e.getLocalizedMessage();
            if (localisedMessage == null) {
                StringWriter traceWriter = new StringWriter();
                e.printStackTrace(new PrintWriter(traceWriter));
                localisedMessage = traceWriter.toString();
            }
            auditFailure("addTrustStoreEntry", certFile, "tklmTruststore.jceks", localisedMessage);
            throw e;
        }
        finally {
            debug.serviceExit("klmapi", CLASS_NAME, METHOD_NAME);
        }
    }

    @Override
    public Collection<KLMCertificate> searchTrustedCertificates(KLMUserSession user, String certAlias) throws KLMException {
        final String METHOD_NAME = "searchTrustedCertificates";
        debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME);

        try {
            TrustStore tklmTrust = new TrustStore();
            authService.checkPermission(user, KLMOperation.TrustStore, tklmTrust);

            // A blank or whitespace-only alias is treated like null and lists every trusted
            // certificate.
            if (certAlias != null) {
                certAlias = certAlias.trim();
                if (certAlias.equals("")) {
                    certAlias = null;
                }
            }

            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Certificate to display: " +
                    (certAlias == null ? "all" : certAlias) + "\n");

            Map<String, X509Certificate> trustedCerts = new HashMap<String, X509Certificate>();

            if (certAlias == null) {
                trustedCerts = tklmTrust.getCertificates();
            } else {
                trustedCerts = new HashMap<String, X509Certificate>();
                X509Certificate cert = tklmTrust.getCertificate(certAlias);
                if (cert != null) {
                    trustedCerts.put(certAlias, cert);
                }
            }
            // When nothing matches, the result is an empty list, never null.
            if (trustedCerts.isEmpty()) {
                return new ArrayList<KLMCertificate>();
            }

            debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
                    "successfully retrieved trusted certificate, alias=" + (certAlias == null ? "all" : certAlias) + "\n");

            List<KLMCertificate> klmCerts = new ArrayList<KLMCertificate>();
            for (Map.Entry<String, X509Certificate> entry : trustedCerts.entrySet()) {
                String alias = entry.getKey();
                X509Certificate cert = entry.getValue();
                KLMCertificate klmCert = new KLMCertificate();
                KLMCertificateTemplate certTemplate = null;

                // The default metadata template is applied per entry. The alias, dates, names and
                // serial set afterwards override whatever the template filled in.
                TemplateService templateService = ServiceFactory.getTemplateService();
                certTemplate = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");

                Date currentDate = new Date();
                klmCert = APIUtil.fillInWithCertTemplate(certTemplate, currentDate, cert.getNotBefore(), cert.getNotAfter());
                klmCert.setAlias(alias);
                klmCert.setActivationDate(cert.getNotBefore());
                klmCert.setDeactivationDate(cert.getNotAfter());
                klmCert.setIssuerName(cert.getIssuerX500Principal().getName());
                klmCert.setSubjectName(cert.getSubjectX500Principal().getName());
                klmCert.setSerialNumber(cert.getSerialNumber());
                klmCert.setCertificateMaterial(cert);
                // The hash is SHA-256 over the certificate's signature bytes, not over its full
                // encoding.
                byte[] hashData = new Crypto().calculateHashValue(cert.getSignature(), "SHA256");
                klmCert.setHashValue(hashData);
                klmCert.setTrusted(KLMCertificate.TRUSTED);
                klmCerts.add(klmCert);
            }
            return klmCerts;
        }
        finally {
            debug.serviceExit("klmapi", CLASS_NAME, METHOD_NAME);
        }
    }

    @Override
    public void deleteTrustedCertificate(KLMUserSession user, String certAlias) throws KLMException {
        final String METHOD_NAME = "deleteTrustedCertificate";
        debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME);

        try {
            TrustStore tklmTrust = new TrustStore();
            authService.checkPermission(user, KLMOperation.TrustStore, tklmTrust);
            // A null alias is rejected. Otherwise the alias is trimmed before deletion, matching
            // how import stores it.
            if (certAlias == null) {
                throw new KLMException("CTGKM0515E");
            }
            certAlias = certAlias.trim();

            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Certificate to delete: " + certAlias + "\n");

            tklmTrust.deleteCertificate(certAlias);

            auditSuccess("removeTrustStoreEntry", certAlias, "tklmTruststore.jceks");
        }
        catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Exception: " + e.getMessage(), e);

            String localisedMessage = e.getLocalizedMessage();
            if (localisedMessage == null) {
                StringWriter traceWriter = new StringWriter();
                e.printStackTrace(new PrintWriter(traceWriter));
                localisedMessage = traceWriter.toString();
            }
            auditFailure("removeTrustStoreEntry", certAlias, "tklmTruststore.jceks", localisedMessage);
            throw e;
        }
        finally {
            debug.serviceExit("klmapi", CLASS_NAME, METHOD_NAME);
        }
    }

    @Override
    public void exportCertificate(KLMUserSession user, String exportFileName, String exportCertFormat, String certUUID) throws KLMException {
        debug.serviceEntry("klmapi", CLASS_NAME, "exportCertificate");

        // A missing file name is audited and rejected before any path or permission check.
        if (exportFileName == null) {
            KLMException ex = new KLMException("CTGKM0526E");
            auditFailure("exportKeyStoreEntry", certUUID, null, ex);
            throw ex;
        }

        exportFileName = APIUtil.getFileAbsolutePath(exportFileName);
        File temp = new File(exportFileName);
        boolean isPathInDataFolder = false;

        try {
            isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(temp);
        } catch (Exception ioe) {
            ioe.printStackTrace();

            debug.trace("console", CLASS_NAME,"exportCertificate", ioe.getMessage(), ioe);
            //Set output file creation to false if there is error while obtaining data folder path.
            isPathInDataFolder = false;
        }

        // Export files, like import files, must lie inside the data folder.
        if (!isPathInDataFolder) {
            String messageId = "CTGKM3265E";
            Object args[] = {temp.getAbsolutePath()};
            debug.trace("klmapi", CLASS_NAME, "exportCertificate", pr.getFormattedString(messageId, args));
            throw new KLMException(messageId, args);
        }

        // An existing file is never overwritten. The export fails instead.
        if (temp.exists()) {
            debug.trace("klmapi", CLASS_NAME, "exportCertificate", exportFileName + " already exists");
            authService.getAccessibleResources(user, KLMOperation.Certificate_Export);
            KLMException ex = new KLMException("CTGKM0571E", new Object[]{exportFileName});
            auditFailure("exportKeyStoreEntry", certUUID, null, ex);
            throw ex;
        }

        boolean base64 = false;
        // A null format defaults to Base64. Only "Base64" and "der" are accepted, in any case.
        if (exportCertFormat == null){
            exportCertFormat = "Base64";
            base64 = true;
        } else {
            if (exportCertFormat.equalsIgnoreCase("Base64")) base64 = true;
            else if (exportCertFormat.equalsIgnoreCase("der")) base64 = false;
            else {
                authService.getAccessibleResources(user, KLMOperation.Certificate_Export);
                KLMException ex = new KLMException("CTGKM0521E", new Object []{exportCertFormat});
                auditFailure("exportKeyStoreEntry", certUUID, null, ex);
                throw ex;
            }
        }

        // gets the certificate from the server side database
        KLMCertificate klmCert = null;
        try {
            klmCert = APIUtil.getKMIPDataStore().getCertificate(certUUID, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
        } catch (KLMException ex) {
            authService.getAccessibleResources(user, KLMOperation.Certificate_Export);
            throw ex;
        }
         if (klmCert == null) {
        	 authService.getAccessibleResources(user, KLMOperation.Certificate_Export);
        	 KLMException ex = new KLMException("CTGKM0530E");
        	 auditFailure("exportKeyStoreEntry", certUUID, null, ex);
        	 throw ex;
        }

        // With exactly one device type, that type's permission check decides directly. With
        // several, the first type that passes ends the loop; if none pass, the last authorization
        // exception is thrown.
        List<Integer> devTypeInt = klmCert.getDeviceTypes();
        // With exactly one device type, check permission for that device type directly;
        // otherwise the user needs export permission for at least one of them.
        if (devTypeInt.size() != 1) {
            // Check whether the user has permission to export the certificate for at least one of these device types
            boolean hasPermission = false;
            KLMAuthorizationException authEx = null;
            for (int i=0; i<devTypeInt.size(); i++){
                KLMDeviceType dType = new KLMDeviceType();
                dType.setInstanceId(devTypeInt.get(i));

                KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
                try {
                    authService.checkPermission(user, KLMOperation.Certificate_Export, dtypeObj);
                    hasPermission = true;
                    break;
                } catch (KLMAuthorizationException ex){
                    authEx = ex;
                }
            }
            if (!hasPermission){
                throw authEx;
            }
        }  else {
            KLMDeviceType dType = new KLMDeviceType();
            dType.setInstanceId(devTypeInt.get(0));
            KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);

            authService.checkPermission(user, KLMOperation.Certificate_Export, dtypeObj);
        }

        String certAlias = klmCert.getAlias();
        String storeName = klmCert.getKeyStoreName();
        if (PropertyChecker.shouldDisplaySecretTags()) {
            debug.trace("klmapi", CLASS_NAME,"exportCertificate",  "klmcert is " + klmCert + ", storeName is " + storeName + ", certAlias is " + certAlias);
        } else {
            debug.trace("klmapi", CLASS_NAME,"exportCertificate",  "klmcert is ******, storeName is " + storeName + ", certAlias is " + certAlias);

        }

        // Load the certificate material by alias from the data store.
        X509Certificate x509Cert = APIUtil.getDataStore().getCertificateMaterialByAlias(certAlias).getCertificateMaterial();

        if (x509Cert == null) {
            KLMException ex = new KLMException("CTGKM0544E");
            auditFailure("exportKeyStoreEntry", certUUID, null, ex);
            throw ex;
        }

        byte[] encodedCert = null;

        // Encoding and write errors are wrapped with the CTGKM0545E text prepended and audited
        // under the alias and keystore name rather than the UUID.
        try {
            encodedCert = x509Cert.getEncoded();
        }
        catch (CertificateEncodingException ex) {
            debug.trace("klmapi", CLASS_NAME, "exportCertificate", ex);
            KLMException ex2 = new KLMException(pr.getString("CTGKM0545E") + ex.getLocalizedMessage(), ex);
            auditFailure("exportKeyStoreEntry", klmCert.getAlias(), klmCert.getKeyStoreName(), ex2);
            throw ex2;
        }

        try {
            writeCertificate(exportFileName, encodedCert, base64);
        } catch (IOException ex) {
            debug.trace("klmapi", CLASS_NAME, "exportCertificate", ex);
            KLMException ex2 = new KLMException(pr.getString("CTGKM0545E") + ex.getLocalizedMessage(), ex);
            auditFailure("exportKeyStoreEntry", klmCert.getAlias(), klmCert.getKeyStoreName(), ex2);
            throw ex2;
        } catch (Exception ex) {
            debug.trace("klmapi", CLASS_NAME, "exportCertificate", ex);
            KLMException ex2 = new KLMException(pr.getString("CTGKM0545E") + ex.getLocalizedMessage(), ex);
            auditFailure("exportKeyStoreEntry", klmCert.getAlias(), klmCert.getKeyStoreName(), ex2);
            throw ex2;
        }
        // Success is audited only after the file has been written completely.
        auditSuccess("exportKeyStoreEntry", klmCert.getAlias(), klmCert.getKeyStoreName());

        debug.serviceExit("klmapi", CLASS_NAME, "exportCertificate");
    }

    /**
     * Writes the certificate either as PEM text (Base64) or as raw DER bytes. Base64 output is
     * framed by BEGIN/END lines; the BEGIN line ends in CRLF, and the END line has no trailing
     * line break.
     */
    private void writeCertificate(String fileName, byte[] encodedCert, boolean base64) throws IOException {
        debug.entry("klmapi", CLASS_NAME, "writeCertificate");

        if (base64) {
            FileOutputStream fos = new FileOutputStream(fileName);
            PrintStream out = new PrintStream(fos);
            BASE64Encoder encoder = new BASE64Encoder();

            try {
                // The header is written as ISO-8859-1 bytes. If that charset is unavailable, the
                // platform default encoding is used.
                out.write("-----BEGIN CERTIFICATE-----\r\n".getBytes("8859_1"));
            } catch (Exception e) {
                out.write("-----BEGIN CERTIFICATE-----\r\n".getBytes());
            }

            // encodeBuffer writes the Base64 body with its own line breaks, so the END line starts
            // on a new line.
            encoder.encodeBuffer(encodedCert, out);

            try {
                out.write("-----END CERTIFICATE-----".getBytes("8859_1"));
            } catch (Exception e) {
                out.write("-----END CERTIFICATE-----".getBytes());
            }

            out.close();
        } else {
            // DER output is the certificate's encoded bytes, unchanged.
            FileOutputStream fos = new FileOutputStream(fileName);
            fos.write(encodedCert);
            fos.close();
        }

        debug.exit("klmapi", CLASS_NAME, "writeCertificate");
    }

    /**
     * An event is recorded only when an auditor exists and key_management success events are
     * switched on. Audit errors are traced and never reach the caller.
     */
    private void auditSuccess(String action, String keyInfo, String keyDB) {
        if (audit != null) {
            try {
                if (audit.isOn("key_management", "success")) {
                    MgmtKey_Event event = new MgmtKey_Event(this, action, APIUtil.getCallerId(), true, keyInfo, keyDB);
                    audit.record(event);
                }
            } catch (KLMException e) {
                debug.trace("klmapi", CLASS_NAME, "auditSuccess", "Error logging Audit Event: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Same as the other auditSuccess, but attaches mesg to the event as its audit message.
     */
    private void auditSuccess(String action, String keyInfo, String keyDB, String mesg) {
        if (audit != null) {
            try {
                if (audit.isOn("key_management", "success")) {
                    MgmtKey_Event event = new MgmtKey_Event(this, action, APIUtil.getCallerId(), true, keyInfo, keyDB);
                    event.setAuditMsg(mesg);
                    audit.record(event);
                }
            } catch (KLMException e) {
                debug.trace("klmapi", CLASS_NAME, "auditSuccess", "Error logging Audit Event: " + e.getMessage(), e);
            }
        }
    }


    private void auditFailure(String action, String keyInfo, String keyDB, Throwable e) {
        String messageId;
        Object[] tokens;

        // A KLMException supplies its message ID and tokens. Any other throwable supplies its
        // localized message, which may be null, and no tokens.
        if (e instanceof KLMException) {
            messageId = ((KLMException) e).getMessageID();
        } else {
            messageId = e.getLocalizedMessage();
        }

        if (e instanceof KLMException)
            tokens = ((KLMException) e).getTokens();
        else
            tokens = null;

        auditFailure(action, keyInfo, keyDB, messageId, tokens);
    }

    private void auditFailure(String action, String keyInfo, String keyDB, String messageID, Object[] tokens) {

        // With no audit facility nothing is recorded. Errors while recording are only traced, so
        // auditing never replaces the failure being reported.
        if (audit == null) {
            return;
        }

        try {
            if (audit.isOn("key_management", "failure")) {
                MgmtKey_Event event = new MgmtKey_Event(this, action, APIUtil.getCallerId(), false, keyInfo,
                        keyDB);
                event.setAuditMsg(messageID);
                audit.record(event);
            }
        } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, "auditFailure",
                    "Error logging Audit Event: \n" + e.getMessage(), e);
        }
    }

    private void auditFailure(String action, String keyInfo, String keyDB, String message) {

        if (audit == null) {
            return;
        }

        // Events are recorded only when key_management failure auditing is on. The event is marked
        // unsuccessful and carries the current caller ID.
        try {
            if (audit.isOn("key_management", "failure")) {
                MgmtKey_Event event = new MgmtKey_Event(this, action, APIUtil.getCallerId(), false, keyInfo,
                        keyDB);
                event.setAuditMsg(message);
                audit.record(event);
            }
        } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, "auditFailure",
                    "Error logging Audit Event: \n" + e.getMessage(), e);
        }
    }

    private boolean datesInOrder(Date activation, Date expiration, Date retirement, Date destroy) {
        debug.trace("klmapi", CLASS_NAME, "datesInOrder", "compare date time: " + "activation date="
                + activation + ", expiration date=" + expiration + ", retirement date=" + retirement
                + ", destroy date=" + destroy);

        if (activation != null) {
            // Every pair of non-null dates must be strictly increasing in the order activation,
            // expiration, retirement, destroy. Two dates at the same instant fail. A null date
            // adds no constraint.
            if (expiration != null && !activation.before(expiration)) {
                return false;
            }

            if (retirement != null && !activation.before(retirement)) {
                return false;
            }

            if (destroy != null && !activation.before(destroy)) {
                return false;
            }
        }

        if (expiration != null) {
            if (retirement != null && !expiration.before(retirement)) {
                return false;
            }

            if (destroy != null && !expiration.before(destroy)) {
                return false;
            }
        }

        if (retirement != null && destroy != null && !retirement.before(destroy)) {
            return false;
        }

        return true;

    }

    // Verify that the current date comes after all the earlier dates (if the date exists)
    // and before all the later dates (if they exist).
    private boolean isValidState(Date[] earlierDates, Date currentDate, Date[] laterDates) {
        if (earlierDates != null) {
            for (int i = 0; i < earlierDates.length; i++) {
                if (earlierDates[i] != null) {
                    // The current date must be strictly after each non-null earlier date but may
                    // equal a later date. current == earlier returns false, while current == later
                    // returns true. Null arrays and null entries are ignored. currentDate itself
                    // must be non-null.
                    if (!currentDate.after(earlierDates[i])) {
                        return false;
                    }
                }
            }
        }
        if (laterDates != null) {
            for (int i = 0; i < laterDates.length; i++) {
                if (laterDates[i] != null) {
                    if (currentDate.after(laterDates[i])) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void checkExpirationDate(Date expirationDate, KLMKey targetKey, int dateType) throws KLMException {
        Date activationDate = targetKey.getActivationDate();
        Date deactivationDate = targetKey.getDeactivationDate();
        Date destroyDate = targetKey.getDestroyDate();
        checkDate(expirationDate, activationDate, deactivationDate, destroyDate, dateType);
    }

    private void checkExpirationDate(Date expirationDate, KLMCertificate targetCert, int dateType) throws KLMException {
        Date activationDate = targetCert.getActivationDate();
        Date deactivationDate = targetCert.getDeactivationDate();
        Date destroyDate = targetCert.getDestroyDate();
        checkDate(expirationDate, activationDate, deactivationDate, destroyDate, dateType);
    }

    private void checkDate(Date expirationDate, Date activationDate, Date deactivationDate, Date destroyDate,
            int dateType) throws KLMException {
        // The bounds are inclusive: an expiration equal to activation, deactivation or destroy
        // passes. The first violated bound decides the message, and dateType is passed as its only
        // token. expirationDate must be non-null.
        if (activationDate != null && expirationDate.before(activationDate)) {
            throw new KLMException("CTGKM0546E", new Object[] { new Integer(dateType) });
        }
        if (deactivationDate != null && expirationDate.after(deactivationDate)) {
            throw new KLMException("CTGKM0547E", new Object[] { new Integer(dateType) });
        }
        if (destroyDate != null && expirationDate.after(destroyDate)) {
            throw new KLMException("CTGKM0548E", new Object[] { new Integer(dateType) });
        }
    }

    private void dumpDN(String dn, String parm) {
        try {
            X500Name x500 = null;
            x500 = new X500Name(dn); // get X500Name

            // DN contents reach the trace only when secret tags may be shown; otherwise they are
            // masked. This method only traces, and a parse failure is logged and swallowed.
            if (PropertyChecker.shouldDisplaySecretTags())
                debug.trace("klmapi", CLASS_NAME, "dumpDN", parm + " = \"" + dn + "\", "
                        + "X500name(..).toString=" + x500.toString() + "\n X500Name(..).getRFC2253Name="
                        + x500.getRFC2253Name() + "\n X500Name(..).RFC2253CanonicalName="
                        + x500.getRFC2253CanonicalName());
            else
                debug.trace("klmapi", CLASS_NAME, "dumpDN", "******");

            StringBuffer buf = new StringBuffer(128);
            // RDNs are appended from the highest index down to 0, separated by commas with none
            // trailing. For three RDNs the result is "rdn2,rdn1,rdn0".
            for (int i = x500.size() - 1; i >= 0; --i) {
                RDN rdn = x500.getRDN(i);
                if (PropertyChecker.shouldDisplaySecretTags())
                    debug.trace("klmapi", CLASS_NAME, "dumpDN", "RDN[" + i + "] = " + "toString = "
                            + rdn.toString() + ", toRFC1779String = " + rdn.toRFC1779String() + ", toRFC2253String = "
                            + rdn.toRFC2253String() + ", toRFC2253String(true) = " + rdn.toRFC2253String(true)
                            + ", toRFC2253String(false) = " + rdn.toRFC2253String(false));
                else
                    debug.trace("klmapi", CLASS_NAME, "dumpDN", "******");

                buf.append(rdn.toString());
                if (i != 0)
                    buf.append(',');
            }
            if (PropertyChecker.shouldDisplaySecretTags())
                debug.trace("klmapi", CLASS_NAME, "dumpDN", "converted DN string=" + buf
                        + "\n X500Name(converted).getRFC2253Name=" + new X500Name(buf.toString()).getRFC2253Name()
                        + "\n X500Name(converted).RFC2253CanonicalName="
                        + new X500Name(buf.toString()).getRFC2253CanonicalName());
            else
                debug.trace("klmapi", CLASS_NAME, "dumpDN", "converted DN string=******");
        } catch (IOException e) {
            if (PropertyChecker.shouldDisplaySecretTags())
                debug.trace("klmapi", CLASS_NAME, "dumpDN", "Error converting DN string \"" + dn + "\" to DN", e);
            else
                debug.trace("klmapi", CLASS_NAME, "dumpDN", "Error converting DN string \"******\" to DN", e);
        }
    }

    // Compare the subject name from the database with the subject name from the X509 certificate,
    // and make sure that it is the same certificate.
    private void checkMatchingCert(KLMCertificate targetCert, X509Certificate newCert) throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "checkMatchingCert");
        String subjectNameFromDB = targetCert.getSubjectName();
        String subjectNameFromCert = newCert.getSubjectX500Principal().getName();
        dumpDN(subjectNameFromDB, "KLMCertificate.getSubjectName()");
        dumpDN(subjectNameFromCert, "X509Certificate.getSubjectX500Principal().getName()");

        X500Name name1 = null; // from db
        X500Name name2 = null; // from cert
        try {
            name1 = new X500Name(subjectNameFromDB);
            name2 = new X500Name(subjectNameFromCert);
        } catch (IOException ex) {
            // A subject string from either source that cannot be parsed ends the check with
            // CTGKM0517E. dumpDN above only traces such a parse error.
            debug.trace("klmapi", CLASS_NAME, "checkMatchingCert", ex);
            throw new KLMException("CTGKM0517E");
        }

        // The stored subject string and the string from getSubjectX500Principal().getName() may be
        // formatted differently, so the names are compared four ways: X500Name equality,
        // case-insensitive toString, RFC 2253 and RFC 1779. CTGKM0549E is thrown only when all
        // four differ.
        boolean compK = name1.equals(name2);
        boolean compC = name1.toString().equalsIgnoreCase(name2.toString());
        String name1_rfc2253 = name1.getRFC2253Name(); // from DB
        String name2_rfc2253 = name2.getRFC2253Name(); // from cert
        boolean compD = name1_rfc2253.equals(name2_rfc2253);
        String name1_rfc1779 = name1.getRFC1779Name();
        String name2_rfc1779 = name2.getRFC1779Name();
        boolean compE = name1_rfc1779.equals(name2_rfc1779);
        if (PropertyChecker.shouldDisplaySecretTags())
            debug.trace("klmapi", CLASS_NAME, "checkMatchingCert",
                    "X500Name.equals: " + compK + "X500Name.toString.equals: " + compC + "\nrfc2253.equals: " + compD
                            + " (" + name1_rfc2253 + "; " + name2_rfc2253 + ")" + "\nrfc1779.equals: " + compE + " ("
                            + name1_rfc1779 + "; " + name2_rfc1779 + ")");
        else
            debug.trace("klmapi", CLASS_NAME, "checkMatchingCert", "******");

        // The names match if any of the comparisons succeeds.
        if (!(compK || compC || compD || compE)) {
            if (PropertyChecker.shouldDisplaySecretTags())
                debug.trace("klmapi", CLASS_NAME, "checkMatchingCert", "subject names do not match" + ", name"
                        + " in cert:" + name2.getRFC2253Name() + ", name" + " in database:" + name1.getRFC2253Name());
            else
                debug.trace("klmapi", CLASS_NAME, "checkMatchingCert",
                        "subject names do not match, name in cert:******, name in database:******");

            throw new KLMException("CTGKM0549E");
        }
        debug.exit("klmapi", CLASS_NAME, "checkMatchingCert");
    }

    // Verify the key material with the certificate
    private boolean verifyKeyCert(KLMKey[] targetKeys, X509Certificate cert) throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "verifyKeyCert");
        PublicKey pub = cert.getPublicKey();
        boolean verified = false;

        Crypto crypto = null;

        for (int i = 0; i < targetKeys.length; i++) {
            String keyType = targetKeys[i].getType();
            if (PropertyChecker.shouldDisplaySecretTags())
                debug.trace("klmapi", CLASS_NAME, "verifyKeyCert", "keys[" + i + "]:" + targetKeys[i]);
            else
                debug.trace("klmapi", CLASS_NAME, "verifyKeyCert", "keys[" + i + "]:******");

            // This is a substring match on the type name. Entries whose type does not contain it
            // are skipped without any check.
            if (keyType.contains(ObjectType.ObjectTypes.PRIVATE_KEY.name())) {
                PrivateKey priv = null;

                try {
                    KLMKeyStore ksObj = APIUtil.getDataStore().getKeyStoreMeta(targetKeys[i].getKeyStoreName());
                    debug.trace("klmapi", CLASS_NAME, "verifyKeyCert", "Get the keystore meta: " + ksObj);

                    crypto = new Crypto(ksObj);

                    KLMKey[] privKey = APIUtil.getDataStore().getKeyMaterialByAlias(targetKeys[i].getAlias(),
                            ObjectType.ObjectTypes.PRIVATE_KEY);
                    // Only the first entry returned for the alias is used. An empty result throws
                    // inside this try and is reported as CTGKM0585E.
                    priv = (PrivateKey) privKey[0].getKeyMaterial();

                    debug.trace("klmapi", CLASS_NAME, "verifyKeyCert",
                            "Get the private key material from keystore");

                } catch (Exception ex) {
                    debug.trace("klmapi", CLASS_NAME, "verifyKeyCert", ex);
                    throw new KLMException("CTGKM0585E", ex);
                }

                try {
                    // The search stops at the first private key that pairs with the certificate's
                    // public key. An exception from verifyKeyPair skips that key and tries the
                    // next. Failure to load keystore metadata or key material aborts the whole
                    // check with CTGKM0585E. Returns false when nothing matched, including an
                    // empty array or one with no private keys.
                    if (crypto.verifyKeyPair(priv, pub)) {
                        verified = true;
                        break;
                    }
                } catch (Exception ex) {
                    // a key that cannot be verified is skipped
                }
            } // end if type is private
        } // end for

        debug.exit("klmapi", CLASS_NAME, "verifyKeyCert");
        return verified;
    }

    // This method list all the groups this certificate belongs to, get the object of the group that this certificate
    // belongs to
    // and remove this certificate from the group.
    private void deleteKeyGroupEntry(KLMCertificate targetCert) throws KLMException {
        GroupServiceImpl groupServiceImpl = new GroupServiceImpl();
        Collection<String> list = targetCert.getCertGroupIDs();
        debug.trace("klmapi", CLASS_NAME, "deleteKeyGroupEntry", "get cert group ids");

        // A null collection means the certificate is in no group. Groups are left one at a time,
        // so an exception on one group stops the loop and later groups keep the certificate.
        if (list != null) {
            for (Iterator<String> it = list.iterator(); it.hasNext();) {
                String id = it.next();
                debug.trace("klmapi", CLASS_NAME, "deleteKeyGroupEntry", "get cert group id" + id);

                // Only the UUID is set on the group passed to deleteGroupEntry.
                KLMKeyGroup group = new KLMKeyGroup();
                group.setUuid(id);

                groupServiceImpl.deleteGroupEntry(targetCert, group);
            }
        } else {
            debug.trace("klmapi", CLASS_NAME, "deleteKeyGrouspEntry",
                    "this cert does not belong to any key group");
        }

        return;
    }

    // Reads from the configuration whether hardware protection is required for symmetric keys.
    private boolean checkCCAFlag() throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "checkCCAFlag");

        String configLocation = null;

        // Any failure to locate the configuration directory is rethrown as a KLMException carrying
        // the cause's message.
        try {
            configLocation = TKLMUtil.getConfigLocation();
        } catch (Exception e) {
            throw new KLMException(e.getMessage(), e);
        }

        String configFile = TKLMUtil.CONFIG_FILE;
        // The path is plain concatenation, so configLocation must already end with a separator.
        String configFilePath = configLocation + configFile;

        Config config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");

        debug.trace("klmapi", CLASS_NAME, "checkCCAFlag",
                "Initializing configuration file: " + configFilePath);

        config.init(configFilePath);

        Object val = config.get("requireHardwareProtectionForSymmetricKeys");

        // An unset property means false. Any value other than "true", ignoring case, also means
        // false.
        if (val == null) {
            debug.exit("klmapi", CLASS_NAME, "checkCCAFlag", false);
            return false;
        }

        String flagOn = val.toString();

        if (flagOn.equalsIgnoreCase("true")) {
            debug.exit("klmapi", CLASS_NAME, "checkCCAFlag", true);
            return true;
        }

        debug.exit("klmapi", CLASS_NAME, "checkCCAFlag", false);
        return false;
    }

    // Reads from the configuration whether SHA-2 signatures are required; defaults to true when unset.
    private boolean getUseSHA2Flag() throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "getUseSHA2Flag");

        String configLocation = null;

        try {
            configLocation = TKLMUtil.getConfigLocation();
        } catch (Exception e) {
            throw new KLMException(e.getMessage(), e);
        }

        String configFile = TKLMUtil.CONFIG_FILE;
        String configFilePath = configLocation + configFile;

        Config config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");

        debug.trace("klmapi", CLASS_NAME, "getUseSHA2Flag",
                "Initializing configuration file: " + configFilePath);

        config.init(configFilePath);

        Object val = config.get("requireSHA2Signatures");

        // Unlike checkCCAFlag, an unset property means true. An explicit value other than "true",
        // ignoring case, still means false.
        if (val == null) {
            debug.exit("klmapi", CLASS_NAME, "getUseSHA2Flag", true);
            return true;
        }

        String flagOn = val.toString();

        if (flagOn.equalsIgnoreCase("true")) {
            debug.exit("klmapi", CLASS_NAME, "getUseSHA2Flag", true);
            return true;
        }

        debug.exit("klmapi", CLASS_NAME, "getUseSHA2Flag", false);
        return false;
    }

    private void modifyKeyTemplateForZOS(KLMKeyStore ksObj, KLMKeyTemplate keyTemplate, boolean useCCA)
            throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS");

        String version = System.getProperty("os.version");
        String osName = System.getProperty("os.name");

        debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "OS Version: " + version);
        debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "OS Name: " + osName);

        // Any missing input leaves the template's key size unchanged.
        if (osName == null || version == null || keyTemplate == null || ksObj == null) {
            debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Using default key size.");
            debug.exit("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS");
            return;
        }

        // The key size can change only on z/OS with os.version exactly "01.09.00". On every other
        // system the template is left as it is.
        if (version.equalsIgnoreCase("01.09.00") && osName.equalsIgnoreCase("z/OS")) {
            DataStoreLocal dao = APIUtil.getDataStore();

            String keyStoreType = null;
            KLMKeyStore klms = null;
            if (ksObj != null) {
                debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS",
                        "Searching for metadata for keystore: " + ksObj.getKeyStoreName());
                // The keystore type comes from metadata re-read from the data store by name, not
                // from ksObj. If no metadata is found the type stays null and the default key size
                // is kept.
                klms = dao.getKeyStoreMeta(ksObj.getKeyStoreName());
                if (klms != null) {
                    keyStoreType = klms.getKeyStoreType();
                } else {
                    debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS",
                            "Keystore metadata is null");
                }
            } else {
                debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Keystore is null");
            }

            debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "useCCA: " + useCCA);
            debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Keystore type: " + keyStoreType);

            // JCERACFKS forces a 1024-bit key whatever useCCA is. JCECCARACFKS forces it only when
            // useCCA is false. Any other type keeps the template's size.
            if ("JCERACFKS".equalsIgnoreCase(keyStoreType)) {
                debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS",
                        "Using key size of 1024 scenerio 1");
                keyTemplate.setKeysize(1024);
            } else if ("JCECCARACFKS".equalsIgnoreCase(keyStoreType) && !useCCA) {
                debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS",
                        "Using key size of 1024 scenerio 2");
                keyTemplate.setKeysize(1024);
            } else {
                debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS",
                        "Using default key size of " + keyTemplate.getKeysize());
            }

            debug.exit("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS");
        } else {
            debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS",
                    "Using default key size of " + keyTemplate.getKeysize());
            debug.exit("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS");

            return;
        }
    }

/**
 * Creates certificate signing requests for a device type and stores the resulting certificate,
 * public key and private key together under one alias.
 */

    /**
     * This API is used to generate CSR on behalf of the device which does not need the resultant private key returned.
     *
     * @param user The user session whose permission is checked.
     * @param appUsage The device type. This parameter can be only default device type.
     * @param alias The alias of the CSR
     * @param keyStoreName The keystore name used for auditing.
     * @param commonName The Common Name.
     * @param ou The Organizational Unit.
     * @param organization The Organization
     * @param locality The Locality
     * @param state The State / Province.
     * @param zipcode The zip code
     * @param country The Country
     * @param validity The validity days
     * @param keystore The keystore that holds the generated keys.
     * @param algorithm "RSA" or "ECDSA", required
     * @return the certificate request data
     * @throws KLMException if validation, permission checks or storing fails
     */
    @Override
    public byte[] generateCertRequest(KLMUserSession user, String appUsage,
            String alias, String keyStoreName, String commonName, String ou,
            String organization, String locality, String state,
            String zipcode, String country, int validity,
            KLMKeyStore keystore, String algorithm) throws KLMException {

        String methodName = "generateCertRequest";
        String auditAction = "addKeyStoreEntry";

        try {
            // verify the device type passed in is an approved value
            KLMDeviceType dType = APIUtil.validateCertUsage(appUsage);

            KLMDeviceTypeObject dtypeObj =
                    new KLMDeviceTypeObject(dType);
            authService.checkPermission(user,
                    KLMOperation.CertRequest_Create, dtypeObj);

            if (commonName == null || commonName.trim().length() == 0) {
                throw new KLMException("CTGKM0516E"); // commonName must be
                                                      // provided
            }

            if (commonName != null) {
                // The limit applies to the untrimmed length, so surrounding spaces count toward
                // the 256 characters.
                if (commonName.length() > 256) {
                    throw new KLMException("CTGKM0940E"); // Common name length
                                                          // check
                }
            }

            if (alias == null || alias.trim().length() == 0) {
                throw new KLMException("CTGKM0515E"); // alias must be provided
            }

            if (appUsage == null) {
                throw new KLMException("CTGKM0514E"); // appUsage must be
                                                      // provided
            }

            validateAliasSlashAndSingleQuote(alias);
            // Validate devicetype and get devtypeInt

            DataStoreLocal dataStore = APIUtil.getDataStore();
            KLMDeviceType result = dataStore.lookupDeviceType(appUsage);
            int devTypeInt;
            // Base family 3 overrides the looked-up instance id with 3.
            if (result.getBaseDeviceFamily() == 3) {
                // device family 3 always maps to device type 3
                devTypeInt = 3;
            } else {
                devTypeInt = result.getInstanceId();
            }

            // Validity is in days and must be at least 1. The rejected value is reported in the
            // message.
            if (validity < 1) {
                throw new KLMException("CTGKM0527E", new Object[] { Integer
                        .valueOf(validity) });
            }

            // Trimming happens after the character checks. Those checks ignore whitespace, so
            // their outcome is the same either way.
            alias = alias.trim();

            TemplateService templateService = ServiceFactory
                    .getTemplateService();
            KLMKeyTemplate keyTemplate = null;
            // ECDSA always uses the EC template, whatever the device type. The SPIKE and
            // SPIKEClient names, compared case-insensitively, select the SPIKE RSA template.
            if (algorithm.equalsIgnoreCase("ECDSA")) {
                keyTemplate = (KLMKeyTemplate) templateService
                        .getTemplate("KLM_EC_KEY_METADATA_DEFAULTS");
            } else {
                if (appUsage
                        .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE
                                .getDeviceTypeName())
                        || appUsage
                                .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient
                                        .getDeviceTypeName())) {
                    keyTemplate = (KLMKeyTemplate) templateService
                            .getTemplate("KLM_KEY_METADATA_SPIKE");
                } else {
                    keyTemplate = (KLMKeyTemplate) templateService
                            .getTemplate("KLM_KEY_METADATA_DEFAULTS");
                }
            }

            boolean useCCA = checkCCAFlag();

            // Must run before getUseRSA and getKeyType, since the template may be changed for z/OS
            // and CCA.
            modifyKeyTemplateForZOS(keystore, keyTemplate, useCCA);

            boolean useRSA = getUseRSA(keyTemplate);
            String keyType = keyTemplate.getKeyType();

            Date currentDate = new Date();

            // Set up the private and public key objects
            KLMKey klmPubKey = setUpKeyValues(appUsage, keystore, currentDate,
                    keyType, false, validity, useCCA, algorithm);
            KLMKey klmPrivKey = setUpKeyValues(appUsage, keystore, currentDate,
                    keyType, true, validity, useCCA, algorithm);
            KLMCertificate klmCert = setUpCertificateValues(appUsage,
                    currentDate, commonName, ou, organization, locality, state,
                    zipcode, country, validity);

            // The expiration date is set according to the validity
            Date expirationDate = new Date(currentDate.getTime()
                    + (validity * NUM_MILLISECS_IN_DAY));

            klmCert.setDeactivationDate(expirationDate);
            klmPubKey.setDeactivationDate(expirationDate);
            klmPrivKey.setDeactivationDate(expirationDate);

            // set device type ID
            if (devTypeInt != -1) {
                klmPubKey.setDeviceType(devTypeInt);
                klmPrivKey.setDeviceType(devTypeInt);
                klmCert.setDeviceType(devTypeInt);
            }

            // Get the keystore

            KLMKeyStore klmStore = APIUtil.getKeyStore(APIUtil.getDataStore(),
                    keystore);
            // Setup the crypto
            Crypto crypto = new Crypto(klmStore);

            // The private key gets its own copy of the keystore password array.
            char[] pwd = klmStore.getKeyStorePwd().clone();

            klmPubKey.setAlias(alias);
            klmPubKey.setKeyStoreUuid(klmStore.getKeyStoreUuid());
            klmPubKey.setKeyStoreName(klmStore.getKeyStoreName());

            klmPrivKey.setAlias(alias);
            klmPrivKey.setKeyStoreUuid(klmStore.getKeyStoreUuid());
            klmPrivKey.setKeyStoreName(klmStore.getKeyStoreName());
            klmPrivKey.setPassword(pwd);

            klmCert.setAlias(alias);
            klmCert.setKeyStoreUuid(klmStore.getKeyStoreUuid());
            klmCert.setKeyStoreName(klmStore.getKeyStoreName());

            // The default description is set only when none is present.
            if (klmCert.getDescription() == null) {
                klmCert.setDescription("TKLM generateCertificateRequest");
            }

            KeyPair keyPair = null;

            // if we are using the CCA Provider, then invoke it and pass
            // the key pair into the routine to generate the certificate
            if (useCCA) {
                // generate keypair using CCA provider
                keyPair = crypto.generateIBMJCECCAKeyPair(klmPubKey
                        .getLength());
            }

            // construct certificate request object and return data
            byte[] csr = generateCertRequestData(klmCert, klmPubKey,
                    klmPrivKey, currentDate, useRSA, useCCA, keyPair);

            // Now calculate the hash value
            klmPubKey.setHashValue(crypto.calculateHashValue(klmPubKey
                    .getKeyMaterial()));

            // Second calculate the hash value
            klmPrivKey.setHashValue(crypto.calculateHashValue(klmPrivKey
                    .getKeyMaterial()));

            klmPubKey.setKeyFormat(KeyFormat.X509);
            klmPrivKey.setKeyFormat(KeyFormat.PKCS8);

            // record public and private key digests before linking the objects
            APIUtil.recordDigest(klmPubKey.getKeyMaterial(), null, klmPubKey,
                    null, klmStore);
            // Both digests are recorded against the same keystore before linkObjects runs.
            APIUtil.recordDigest(klmPrivKey.getKeyMaterial(), null, klmPrivKey,
                    null, klmStore);

            // Link objects
            linkObjects(klmCert, klmPrivKey, klmPubKey);

            // Now calculate cert hash value
            byte[] hashData = crypto.calculateHashValue(klmCert
                    .getCertificateMaterial().getSignature(), "SHA256");
            // The certificate hash is SHA-256 over the signature of the certificate material,
            // taken after the objects are linked.
            klmCert.setHashValue(hashData);

            if (appUsage
                    .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE
                            .getDeviceTypeName())
                    || appUsage
                            .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient
                                    .getDeviceTypeName())) {
                klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
            }

            debug.trace("KLMLOCKS", CLASS_NAME, methodName, "acquire locks");
            // Locks are taken only around the store step, so key generation and CSR building run
            // without them. The order is backup/restore read lock, then key/cert write lock.
            KLMLock[] locks = new KLMLock[] { KLMLock.backupRestoreReadLock,
                    KLMLock.keyCertWriteLock };
            KLMLock.tryLocks(locks);
            try {

                // Together with the earlier SPIKE check, certificates for SPIKE, SPIKEClient and
                // SSLClient are all stored as NOT_TRUSTED.
                if (appUsage
                        .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SSLClient
                                .getDeviceTypeName())
                        || appUsage
                                .equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient
                                        .getDeviceTypeName())) {
                    klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
                }

                try {
                    // Full object dumps are traced only when the property allows secret tags;
                    // otherwise the trace is masked.
                    if (PropertyChecker.shouldDisplaySecretTags()) {
                        debug.trace("klmapi", CLASS_NAME, methodName,
                                "klmcert (incomplete) =" + klmCert.toString()
                                        + "\n klm private key ="
                                        + klmPrivKey.toString()
                                        + "\n klm public key ="
                                        + klmPubKey.toString());
                    } else {
                        debug.trace("klmapi", CLASS_NAME, methodName, "******");
                    }
                    APIUtil.getKMIPDataStore().createCertificate(klmCert,
                            klmPrivKey, klmPubKey);
                    auditSuccess("addKeyStoreEntry", alias, keyStoreName);
                    auditSuccess("createCertificateMetaData", alias,
                            keyStoreName);
                } catch (DuplicateKeyException ex) {
                    debug.trace("klmapi", CLASS_NAME, methodName, ex);
                    // Failure auditing here names the keystore location, falling back to its name.
                    // The success audits use the keyStoreName argument instead.
                    String storeName = klmStore.getKeyStoreLocation();
                    if (storeName == null)
                        storeName = klmStore.getKeyStoreName();
                    auditFailure("addKeyStoreEntry", pr2.getString("alias")
                            + ":" + alias, storeName, ex.getLocalizedMessage());
                    // This exception comes from a catch clause, so the sibling KLMException clause
                    // does not see it. The outer handler catches it and audits it with auditAction
                    // still set to addKeyStoreEntry.
                    throw new KLMException("CTGKM0592E",
                            new Object[] { alias });
                } catch (KLMException e) {
                    debug.trace("klmapi", CLASS_NAME, methodName, e);
                    // Switches the outer handler's audit action, so a failure while creating the
                    // stored entries is audited as createCertificateMetaData rather than
                    // addKeyStoreEntry.
                    auditAction = "createCertificateMetaData";
                    throw e;
                }
            } finally {
                debug.trace("KLMLOCKS", CLASS_NAME, methodName,
                        "release locks");
                // Releases in the reverse of the acquisition order.
                KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock,
                        KLMLock.backupRestoreReadLock });
            }

            return csr;

        } catch (KLMException e) {
            Throwable excpt = e;
            // For CTGKM0506E the wrapped cause, not the wrapper, is traced and audited. The
            // original exception is still the one rethrown.
            if (("CTGKM0506E").equals(e.getMessageID())) {
                excpt = e.getCause();
            }
            debug.trace("klmapi", CLASS_NAME, methodName,
                    "exit with error: Audit Failure: action=" + auditAction
                            + ", alias=" + alias + ", keyStoreName="
                            + keyStoreName + ", Exception: "
                            + excpt.toString());

            auditFailure(auditAction, alias, keyStoreName, excpt);
            throw e;
        }
    }

    /**
     * Rejects any alias containing a backslash, a forward slash or a single quote. All three cases
     * report CTGKM0928E.
     */
    private void validateAliasSlashAndSingleQuote(String alias)
            throws KLMException {
        // reject '\' characters
        if (alias.indexOf("\\") != -1) {
            throw new KLMException("CTGKM0928E");
        }
        // reject '/' characters
        if (alias.indexOf('/') != -1) {
            throw new KLMException("CTGKM0928E");
        }
        // reject single quote characters
        if (alias.indexOf("'") != -1) {
            throw new KLMException("CTGKM0928E");
        }
    }

/**
 * Certificate interface to interact with keystore.
 */
	

	/**
	 * Validates the request and checks permission, builds a self-signed certificate and key pair,
	 * fills in the key and certificate records, and stores them. Throws KLMException for invalid
	 * input, a GPFS device type, or a generation or store failure. Failures are audited before the
	 * exception is thrown.
	 */
	@Override
	public PkSsCertificate generateSelfSignedCertificate(
			KLMUserSession user, String applicationName, String alias, String commonName,
			String ou, String organization, String locality, String state, String zipcode, String country,
			int validity, KLMKeyStore keystore, String alghortim
			) throws KLMException {

		debug.serviceEntry("klmapi", CLASS_NAME, "generateSelfSignedCertificate");
		

		
		StringBuffer message = new StringBuffer();
		if (applicationName==null) {
			message.append(", " + pr2.getString("appUsageNotSpecified"));	
		}

		KLMDeviceType dType = APIUtil.validateCertUsage(applicationName);
		KLMResource dtypeObj = null;
		// KMIP sessions are checked against a generic KMIP resource, and other users against the
		// certificate's device type.
		if (user instanceof KMIPUserSession) {
			debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "User is kmip user");
			dtypeObj = new KMIPResourceObject(null);
		} else {
			dtypeObj = new KLMDeviceTypeObject(dType);
		}
		
		// Permission is checked before any parameter validation, so an unauthorized caller fails
		// here whatever the input.
		authService.checkPermission(user, KLMOperation.Certificate_Create, dtypeObj);
		

        DataStoreLocal dataStore =  APIUtil.getDataStore();
        KLMDeviceType result=dataStore.lookupDeviceType(applicationName);

        int devTypeInt;
        // Any device type whose base family is 3 is recorded as 3, not as its own instance id.
        if (result.getBaseDeviceFamily()==3) {
        	devTypeInt = 3;
        } else {
        	devTypeInt = result.getInstanceId();
        }
        
        // we do not allow GPFS self signed certificates.
        if (result.getBaseDeviceFamily()==12) {
        	debug.trace("klmapi", CLASS_NAME,"generateSelfSignedCertificate", "Found GPFS type Device"); 
    		auditFailure("addKeyStoreEntry", "Cannot generate self signed certificate for GPFS Device", "", "Cannot generate self signed certificate for GPFS Device");
    		throw new KLMException(pr.getString("CTGKM3112E") + message.toString());        	
        }
        
		
		if (alias == null) {
			message.append(", " + pr2.getString("certAliasNotSpecified"));	
		}

		validateAliasSlashAndSingleQuote(alias);

		alias=alias.trim();
		
		String integratedAlgorithm=alghortim;

		
		// Both null and blank common names are rejected, and names over 256 characters add a
		// separate note.
		if (commonName == null || commonName.trim().length()==0) {
			message.append(", " + pr2.getString("certAliasNotSpecified"));
		} else {
			if (commonName.length() > 256) {
				message.append(", " + pr.getString("CTGKM0941I"));	
			}
		}
		
		if (validity <= 0) {
			message.append(", " + pr2.getString("validity") + "=" + validity);
		}
		
		if ( keystore == null) {
			message.append(", key store cannot be null");	
		}

		// subjectDN string should match format of "a=answer1,b=answer2".
		X500Name subjectName = null;
		// Values are appended as given, so a comma or equals sign inside one changes how X500Name
		// splits the name into attributes.
		StringBuffer sb= new StringBuffer();
		sb.append("cn=" + commonName);
		if (ou != null) {
			sb.append(",ou=" + ou);
		} 
		if (organization != null) {
			sb.append(",o=" + organization);
		}
		if (locality != null) {
			sb.append(",l=" + locality);
		} 
		if (state != null) {
			sb.append(",s=" + state);
		}
		if (zipcode != null) {
			sb.append(",postalCode=" + zipcode);
		}
		if (country != null) {
			sb.append(",c=" + country);
		}
		
		try {
			// Without secret-tag display, cn and ou are masked, and the other subject fields are
			// still logged.
			if (PropertyChecker.shouldDisplaySecretTags()) {				
				debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", ", cn=" + commonName + ", ou=" + ou
						+ ", o=" + organization + ", locality=" + locality + ", state=" + state + ", zipcode=" + zipcode
						+ ", country =" + country);
			} else {
				debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", ", cn= ******, ou= ******, o=" + organization
						+ ", locality=" + locality + ", state=" + state + ", zipcode=" + zipcode
						+ ", country =" + country);
			}

			subjectName = new X500Name(sb.toString());
			
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "X500name=" + sb.toString());
			} else {
				debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "X500name=******");
			}
		} catch (IOException ex) {
			debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", ex);
			ex.printStackTrace();
			message.append(", " + pr2.getString("invalidX500"));
		}
			
		String keyStoreName = null;
		KLMKeyStore klmStore = null;
		if (keystore != null) {
			keyStoreName = keystore.getKeyStoreName();

			if (keyStoreName == null) {
				message.append(", " + pr2.getString("keyStoreNameNotSpecified"));
			} else {
				klmStore = APIUtil.getKeyStore(APIUtil.getDataStore(), keystore);

				// The alias must be unused in the target key store. DuplicateKeyException is still
				// handled when storing, because this lookup runs before the locks are held.
				if (APIUtil.getDataStore().lookupCertificateByAlias(alias, keyStoreName) != null){
					message.append(", " + pr2.getString("aliasExists") + ":" + alias);
				}
			}
		}
		
		// Every validation problem above is appended with a leading ", ", so all of them are
		// reported together in one CTGKM0525E failure; removing the first character drops only the
		// comma.
		if (message.length() > 0) {
			if (message.charAt(0) == ',') {
				message.deleteCharAt(0);
			}
			if (PropertyChecker.shouldDisplaySecretTags()) {
				debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "Invalid parameters: " + message);
			} else {
				debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "Invalid parameters: ******");
			}
			auditFailure("addKeyStoreEntry", pr2.getString("alias") + ":" + alias, keyStoreName, pr.getString("CTGKM0525E") + message.toString());
			throw new KLMException(pr.getString("CTGKM0525E") + message.toString());
		}
		
		
		TemplateService templateService = ServiceFactory.getTemplateService();
		

		KLMCertificateTemplate certTemplate = null;
		KLMKeyTemplate keyTemplate = null;

		// Choose templates based on the desired alghortim
		if (integratedAlgorithm.equalsIgnoreCase("ECDSA")) {
			certTemplate = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
			keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_EC_KEY_METADATA_DEFAULTS");
			// A value of -1 keeps the key size from the EC template.
			if (useThisECKeySize!= -1) {
				keyTemplate.setKeysize(useThisECKeySize);
			}

		} else if ((applicationName.equalsIgnoreCase(DefaultDeviceType.SPIKE.getDeviceTypeName())) ||
				(applicationName.equalsIgnoreCase(DefaultDeviceType.SPIKEClient.getDeviceTypeName()))  ) {

				certTemplate = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_SPIKE");
				keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_KEY_METADATA_SPIKE");
								
		} else {
			certTemplate = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
			keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");			
		}
		
		
		boolean useCCA=checkCCAFlag();
		// This runs before the key algorithm and size are read from the template, so any change it
		// makes reaches the generated key pair.
		modifyKeyTemplateForZOS(keystore, keyTemplate, useCCA);
		
		Date currentDate = new Date();
        // The first three factors multiply as int and the 1000L widens only the last step; 365
        // days gives 31,536,000 seconds, then 31,536,000,000 ms.
        Date exDate = new Date(currentDate.getTime() + (validity*24*60*60*1000L));
		
		// Both key records and the certificate record use the current time for both of the first
		// two dates and exDate for the third.
		KLMKey klmPubKey= APIUtil.fillInWithKeyTemplate(keyTemplate, currentDate, currentDate, exDate);
		KLMKey klmPrivKey= APIUtil.fillInWithKeyTemplate(keyTemplate, currentDate, currentDate, exDate);
		KLMCertificate klmCert= APIUtil.fillInWithCertTemplate(certTemplate, currentDate, currentDate, exDate);

		// client certificate can't be trusted 
		if (applicationName.equalsIgnoreCase(DefaultDeviceType.SPIKEClient.getDeviceTypeName()) || applicationName.equalsIgnoreCase(DefaultDeviceType.SSLClient.getDeviceTypeName())) {
			klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
		}
				
		String subjectDN=subjectName.getRFC2253Name();
		Date notBefore=currentDate;
		boolean useShortSubjectKId=false;
		
		String provider= "IBMJCE";
		
		
		String algorithm= keyTemplate.getKeyAlg(provider);
		int keysize = keyTemplate.getKeysize();

		klmPubKey.setAlgorithm(algorithm);
		klmPrivKey.setAlgorithm(algorithm);
		klmPubKey.setType(ObjectType.ObjectTypes.PUBLIC_KEY.name());
		klmPrivKey.setType(ObjectType.ObjectTypes.PRIVATE_KEY.name());
		klmPubKey.setLength(keysize);
		klmPrivKey.setLength(keysize);
		
				
		PkSsCertificate sscert = null;
		String signAlg=null;
		// When this flag is off, every branch signs with SHA1.
		boolean useSHA2=getUseSHA2Flag();
        
        try {
        	// Support ECDSA signing algorithm.
        	// signing algorithm is used by PkSsCertFactory.newSsCert
        	if (klmPrivKey.getAlgorithm().startsWith("EC")) {

        		if (useSHA2)  {
        			 signAlg="SHA256withECDSA";
                	// Scaling applies only with SHA-2 and the auto-scale flag: keysize 256 gives
                	// SHA256, 384 gives SHA384, and 521 gives SHA512.
                	if ((autoScaleSignatureHashSize ==true)&&keysize>256) {
                		signAlg=(keysize>384)?"SHA512withECDSA":"SHA384withECDSA";
                	}
	        	} else {
	            	signAlg="SHA1withECDSA";
	         	}
	        	  
	        	sscert = PkSsCertFactory.newSsCert(keysize, "EC", signAlg, subjectDN, validity, notBefore, useShortSubjectKId, null, null, null, provider, null, false,DEFAULT_PROVIDER);
	
	          	  
			} else if (useCCA){
				  if (useSHA2)  {
					 signAlg="SHA256withRSA";
				  } else  {
					signAlg="SHA1withRSA";
				  }
		         			         			 
			  
				  // The CCA branch builds the key pair itself and passes it to the factory, where
				  // the other branches pass null. The provider also becomes IBMJCECCA here.
				  Crypto crypto= new Crypto(klmStore);
				  KeyPair keyPair= crypto.generateIBMJCECCAKeyPair(keysize);				  
				  provider= "IBMJCECCA";
		    	  sscert = PkSsCertFactory.newSsCert(keysize, "RSA", signAlg, subjectDN, validity, notBefore, useShortSubjectKId, null, null, null, provider, keyPair, false, DEFAULT_PROVIDER);

	    			  
	  		} else {
	          	if (useSHA2)  {
	          	  signAlg="SHA256withRSA"; 
	         	} else {
	        	  signAlg="SHA1withRSA";
	         	} 
	          	  
          	  sscert = PkSsCertFactory.newSsCert(keysize, "RSA", signAlg, subjectDN, validity, notBefore, useShortSubjectKId, null, null, null, provider, null, false,DEFAULT_PROVIDER);
	
	          	  
	        }
        } catch (PkRejectionException ex)  {
            debug.trace("klmapi",CLASS_NAME,"generateSelfSignedCertificate", ex);
            // Audit records prefer the key store location and use its name when no location is
            // set.
            String storeName = klmStore.getKeyStoreLocation();
            if (storeName == null ) {
				storeName = klmStore.getKeyStoreName();
			}
    		auditFailure("addKeyStoreEntry", pr2.getString("alias") + ":" + alias, storeName, ex.getLocalizedMessage());
    		throw new KLMException(ex);
        }
        
           
		// Create Certificate
		PrivateKey  privateKey = sscert.getKey();
		PublicKey   publicKey = sscert.getPublicKey();
		X509Certificate cert= sscert.getCertificate();
	        
        Crypto crypto=new Crypto(klmStore);        

        if(PropertyChecker.shouldDisplaySecretTags())
			debug.trace("klmapi",CLASS_NAME,"generateSelfSignedCertificate", "generated certificate is  " + cert.toString());
        else
			debug.trace("klmapi",CLASS_NAME,"generateSelfSignedCertificate", "generated certificate is  ******");
        
		char[] pwd = klmStore.getKeyStorePwd();
		// certificate expiration date.
		Date expirationDate = cert.getNotAfter(); 
		
		// populate public key
		klmPubKey.setAlias(alias);
		klmPubKey.setKeyStoreUuid(klmStore.getKeyStoreUuid());
		klmPubKey.setKeyStoreName(klmStore.getKeyStoreName());
		klmPubKey.setDeactivationDate(expirationDate);
		klmPubKey.setHashValue(crypto.calculateHashValue(publicKey));
		klmPubKey.setKeyMaterial(publicKey);
		klmPubKey.setKeyFormat(KeyFormat.X509);

		klmPrivKey.setAlias(alias);
		klmPrivKey.setKeyStoreUuid(klmStore.getKeyStoreUuid());
		klmPrivKey.setKeyStoreName(klmStore.getKeyStoreName());
		klmPrivKey.setPassword(pwd);
		klmPrivKey.setKeyMaterial(privateKey);
		klmPrivKey.setDeactivationDate(expirationDate);
		klmPrivKey.setHashValue(crypto.calculateHashValue(privateKey));    		           				
		klmPrivKey.setKeyFormat(KeyFormat.PKCS8);
		
		// create new certificate
		klmCert.setAlias(alias); 
		klmCert.setKeyStoreUuid(klmStore.getKeyStoreUuid()); 
		klmCert.setDeactivationDate(expirationDate);
		klmCert.setIssuerName(cert.getIssuerDN().getName().toString());
		klmCert.setSubjectName(cert.getSubjectDN().getName().toString());								
		klmCert.setKeyStoreName(klmStore.getKeyStoreName());
		klmCert.setSerialNumber(cert.getSerialNumber());
		klmCert.setCertificateMaterial(cert);
		klmCert.setCertificateType(new Type(new Type.TypeValue(Type.CertificateType.X509.ordinal())));
		klmCert.setDigitalSignatureAlgorithm(cert.getSigAlgName());
		klmCert.setAlgorithm(algorithm);
		klmCert.setLength(keysize);

		// The certificate's hash value is SHA256 over its signature bytes, not over the whole
		// encoding.
		byte[] hashData = crypto.calculateHashValue(cert.getSignature(), "SHA256");
		klmCert.setHashValue(hashData);
		
		APIUtil.recordDigest(klmPubKey.getKeyMaterial(), null, klmPubKey, null, klmStore);
		APIUtil.recordDigest(klmPrivKey.getKeyMaterial(), null, klmPrivKey, null, klmStore);

        try {
            // The DER length and its digest are recorded before the records are linked and stored.
            byte[] encodedCert = klmCert.getCertificateMaterial().getEncoded();
            klmCert.setCertificateLength(encodedCert.length);
            APIUtil.recordDigest(null, encodedCert, klmCert, null, klmStore);
        } catch (CertificateEncodingException e) {
            debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", e);
            throw new KLMException(e);
        }
                 
        // The three records are linked before being stored together, so the store receives a
        // consistent set.
        this.linkObjects(klmCert, klmPrivKey, klmPubKey);
		
        // A device type of -1 leaves the records' device type unset.
        if(devTypeInt != -1){
        	klmPubKey.setDeviceType(devTypeInt);
			klmPrivKey.setDeviceType(devTypeInt);
			klmCert.setDeviceType(devTypeInt);
        }
        
		Object creds = null;
		if (user != null) {
			creds = user.getCreds();
		}
		
		// Owner and creator are set only when the session credentials are a KLMClientUser;
		// otherwise they stay as the templates filled them.
		if (creds != null && creds instanceof KLMClientUser) {
			KLMClientUser appUser = (KLMClientUser) creds;
			klmCert.setOwner(appUser.getClientUUID());
			klmCert.setCreatedBy(user.getUsername());

			klmPrivKey.setOwner(appUser.getClientUUID());
			klmPrivKey.setCreatedBy(user.getUsername());

			klmPubKey.setOwner(appUser.getClientUUID());
			klmPubKey.setCreatedBy(user.getUsername());
		}

		debug.trace("KLMLOCKS", CLASS_NAME, "generateSelfSignedCertificate", "acquire locks");
		// Locks are taken as backup/restore read lock, then key/cert write lock, and the finally
		// block releases them in reverse order, so any failure while storing still frees both.
		KLMLock.tryLocks(new KLMLock[] {KLMLock.backupRestoreReadLock, KLMLock.keyCertWriteLock});
		try {
			
			if (applicationName.equalsIgnoreCase(DefaultDeviceType.SSLClient.getDeviceTypeName()) || applicationName.equalsIgnoreCase(DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
				klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
			}
			try{
				if(PropertyChecker.shouldDisplaySecretTags()) {
					debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "klmcert =" + klmCert.toString());
					debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "klm private key =" + klmPrivKey.toString());
					debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "klm public key =" + klmPubKey.toString());
				} else {
					debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "klmcert =******");
					debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "klm private key =******");
					debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "klm public key =******");
				}

				// The certificate and both keys are written in one call while the locks are held.
				APIUtil.getKMIPDataStore().createCertificate(klmCert, klmPrivKey, klmPubKey);
				debug.trace("KLMLOCKS", CLASS_NAME, "generateSelfSignedCertificate","certificate added for device type : "+dType.getName());

				if(dType.getName().equalsIgnoreCase("SSLSERVER")){
					// getLocalHost can throw UnknownHostException, which is audited and reported
					// as CTGKM0592E for the alias.
					dataStore.getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());						

					debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "Adding SSL certificate to Agent trust store.");							
					klmCert.getCertificateMaterial();
					debug.trace("klmapi", CLASS_NAME, "generateSelfSignedCertificate", "Succefully added SSL certificate to Agent trust store.");
				}

			} catch (UnknownHostException ex) {
				debug.trace("klmapi",CLASS_NAME,"generateSelfSignedCertificate", ex);
				String storeName = klmStore.getKeyStoreLocation();
				if (storeName == null ) {
					storeName = klmStore.getKeyStoreName();
				}
				auditFailure("addKeyStoreEntry", pr2.getString("alias") + ":" + alias, storeName, ex.getLocalizedMessage());
				throw new KLMException("CTGKM0592E", new Object[] { alias });
			} catch (DuplicateKeyException ex) {
				debug.trace("klmapi",CLASS_NAME,"generateSelfSignedCertificate", ex);
				String storeName = klmStore.getKeyStoreLocation();
				if (storeName == null ) {
					storeName = klmStore.getKeyStoreName();
				}
				auditFailure("addKeyStoreEntry", pr2.getString("alias") + ":" + alias, storeName, ex.getLocalizedMessage());
				throw new KLMException("CTGKM0592E", new Object[] { alias });
			} catch (TklmDataStoreException ex) {
				debug.trace("klmapi",CLASS_NAME,"generateSelfSignedCertificate", ex);
				String storeName = klmStore.getKeyStoreLocation();
				if (storeName == null ) {
					storeName = klmStore.getKeyStoreName();
				}
				auditFailure("addKeyStoreEntry", pr2.getString("alias") + ":" + alias, storeName, ex.getLocalizedMessage());
				throw new KLMException(ex);
			}	
		} finally {
			debug.trace("KLMLOCKS", CLASS_NAME, "generateSelfSignedCertificate", "release locks");
			KLMLock.unlock(new KLMLock[] {KLMLock.keyCertWriteLock, KLMLock.backupRestoreReadLock});
		}
		
		// The success audit runs only after the locks are released and the store call has
		// completed.
		String storeName = klmStore.getKeyStoreLocation();
		if (storeName == null ) {
			storeName = klmStore.getKeyStoreName();
		}

		auditSuccess("addKeyStoreEntry", pr2.getString("alias") + ":" + alias, storeName, 
				pr.getFormattedString("CTGKM0503I", new Object[] { alias, klmStore.getKeyStoreName() }));
		
		debug.serviceExit("klmapi", CLASS_NAME, "generateSelfSignedCertificate");

		return sscert; 
	}

/**
 * Certificate queries gated by device-type permissions. Each method first settles which device
 * types the user may list, then searches the data store with exactly those types.
 */

	/**
	 * Creates a trusted truststore entry for the instance and alias only when none exists.
	 */
	private void insertAgentTruststoreCertificate(String instId, String alias, X509Certificate cert) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "insertAgentTruststoreCertificate(String, String, X509Certificate)");
		
		// An existing entry for this instance and alias is kept as is. Its certificate is neither
		// compared nor replaced.
		TrustoreEntry trustore = APIUtil.getDataStore().getAgentTrustoreEntryForInstanceWithAlias(instId, alias);
		
		// if trustore has not been created - create for a new agent
		if (trustore == null) {
			debug.trace("KLMLOCKS", CLASS_NAME, "insertAgentTruststoreCertificate", "creating truststore entry.");
			trustore = new TrustoreEntry();
			trustore.setAliasName(alias);
			trustore.setCert(cert);
			trustore.setInstanceId(instId);
			// New agent entries are always stored as trusted.
			trustore.setTrusted(true);
			APIUtil.getDataStore().createAgentTruststoreEntry(trustore);
			debug.trace("KLMLOCKS", CLASS_NAME, "insertAgentTruststoreCertificate", "successfully created truststore entry.");
		}
				
		debug.exit("klmapi", CLASS_NAME, "insertAgentTruststoreCertificate(String, String, X509Certificate)");

	}

	@Override
	public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user, int days, String owner, Integer notify, String deviceType)
			throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getToBeExpiredCertificates(KLMUserSession, int, String, Integer, String)");
		
		Collection<String> deviceTypeCol = new ArrayList<String>();
		// Only null selects the all-accessible path. An empty string is treated as a device type
		// name and permission-checked like any other.
		if (deviceType != null) {
			String devTypeStr = deviceType;
			KLMDeviceType dType = new KLMDeviceType();
			dType.setName(devTypeStr);
			KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
			// The named type is permission-checked before it is added to the search.
			authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
			deviceTypeCol.add(devTypeStr);
		} else {
			Collection<KLMResource> resources = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
			if (resources == null || resources.isEmpty()) {
				// Callers get null, not an empty list, when the user may list no device type.
				return null;
			} else {
				Iterator it = resources.iterator();
			    while (it.hasNext()) {
				     // Every resource returned for Certificate_List is cast to
				     // KLMDeviceTypeObject. Any other resource type would throw
				     // ClassCastException.
				     KLMDeviceTypeObject temp = (KLMDeviceTypeObject)it.next();
				     deviceTypeCol.add(temp.getDeviceType().getName());
			    }
			}
		}
		Date startDate = new Date();
		// Example: days = 30 gives 30 × 86,400,000 = 2,592,000,000 ms past now. The
		// multiplications up to ×60 are done in int and only ×1000L widens to long, so days must
		// stay below 24,855.
		Date endDate = new Date(startDate.getTime() + days*24*60*60*1000L);
		// The list from getDeviceTypeList replaces the collected names and is what the search
		// actually uses.
		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);
		String[] deviceTypes = deviceTypeCol.toArray(new String[0]);
		// Only the end date is passed; the start is null. The fixed 1000 caps the number of rows
		// returned.
		return APIUtil.getDataStore().searchToBeExpiredCertificates(null, endDate, owner, notify, 1000, deviceTypes);
	}
	
	/**
	 * Same permission and date rules as the unpaged form. Paging, sorting, filtering and counting
	 * are passed through to the data store.
	 */
	@Override
	public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user, int days, String owner, Integer notify, String deviceType, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
			throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getToBeExpiredCertificates(KLMUserSession, int, String, Integer, String, int, String, Map, boolean, CountHolder )");
		Collection<String> deviceTypeCol = new ArrayList<String>();
		if (deviceType != null) {
			String devTypeStr = deviceType;
			KLMDeviceType dType = new KLMDeviceType();
			dType.setName(devTypeStr);
			KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
			authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
			deviceTypeCol.add(devTypeStr);
		} else {
			Collection<KLMResource> resources = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
			if (resources == null || resources.isEmpty()) {
				return null;
			} else {
				Iterator it = resources.iterator();
			    while (it.hasNext()) {
				     KLMDeviceTypeObject temp = (KLMDeviceTypeObject)it.next();
				     deviceTypeCol.add(temp.getDeviceType().getName());
			    }
			}
		}
		Date startDate = new Date();
		Date endDate = new Date(startDate.getTime() + days*24*60*60*1000L);
		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);
		String[] deviceTypes = deviceTypeCol.toArray(new String[0]);
		// count replaces the fixed 1000 used by the unpaged form.
		return APIUtil.getDataStore().searchToBeExpiredCertificates(null, endDate, owner, notify, count, deviceTypes, offset, sortCol, filters, needCount, cntHolder);
	}		
	
	
	/**
	 * Return the list of certificates that about to expire and using
	 * the following search criteria
	 * @return List<KLMCertificate> - a list of certificates about to expire
	 */
	@Override
	public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user, int days, String owner, Integer notify, String[] deviceTypes)
			throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getToBeExpiredCertificates(KLMUserSession, int, String, Integer, String)");
		Collection<String> deviceTypeCol = new ArrayList<String>();
		if (deviceTypes != null) {
		    // Each requested type is checked in array order. An empty array skips every check and
		    // searches with whatever getDeviceTypeList returns for an empty collection.
		    for (int i = 0; i < deviceTypes.length; i++) {
		        KLMDeviceType dType = new KLMDeviceType();
		        dType.setName(deviceTypes[i]);
		        KLMResource res = new KLMDeviceTypeObject(dType);
		        authService.checkPermission(user, KLMOperation.Certificate_List, res);
		        deviceTypeCol.add(deviceTypes[i]);
		    }
		} else {
			Collection<KLMResource> resources = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
			// As in the single-type form, no accessible resources returns null.
			if (resources == null || resources.isEmpty()) return null;
			else {
				Iterator it = resources.iterator();
			    while (it.hasNext()) {
			    	 KLMDeviceTypeObject temp = (KLMDeviceTypeObject) it.next();
				     deviceTypeCol.add(temp.getDeviceType().getName());
			    }
			}
		}
		Date startDate = new Date();
		Date endDate = new Date(startDate.getTime() + days*24*60*60*1000L);
		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);
		String[] deviceTypesArray = deviceTypeCol.toArray(new String[0]);
		return APIUtil.getDataStore().searchToBeExpiredCertificates(null, endDate, owner, notify, 1000, deviceTypesArray);
	}

	/**
	 * Same rules as the unpaged array form. offset, count, sortCol, filters, needCount and
	 * cntHolder go straight to the data store.
	 */
	@Override
	public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user
			, int days, String owner, Integer notify, String[] deviceTypes, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
	throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "getToBeExpiredCertificates(KLMUserSession, int, String, Integer, String)");	
		Collection<String> deviceTypeCol = new ArrayList<String>();
		if (deviceTypes != null) {
			for (int i = 0; i < deviceTypes.length; i++) {
				KLMDeviceType dType = new KLMDeviceType();
				dType.setName(deviceTypes[i]);
				KLMResource res = new KLMDeviceTypeObject(dType);
				authService.checkPermission(user, KLMOperation.Certificate_List, res);
				deviceTypeCol.add(deviceTypes[i]);
			}
		} else {
			Collection<KLMResource> resources = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
			if (resources == null || resources.isEmpty()) return null;
			else {
				Iterator it = resources.iterator();
			    while (it.hasNext()) {
			    	 KLMDeviceTypeObject temp = (KLMDeviceTypeObject) it.next();
				     deviceTypeCol.add(temp.getDeviceType().getName());
			    }
			}
		}
		Date startDate = new Date();
		Date endDate = new Date(startDate.getTime() + days*24*60*60*1000L);
		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);
		String[] deviceTypesArray = deviceTypeCol.toArray(new String[0]);
		return APIUtil.getDataStore().searchToBeExpiredCertificates(null, endDate, owner, notify, count, deviceTypesArray, offset, sortCol, filters, needCount, cntHolder);
	}	
	   
	@Override
	public Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession user, KLMCertificate certTemplate)
			throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");
        
		// certTemplate must not be null. Without a UUID, device types are checked before
		// searching. With a UUID, the check waits until the stored certificate's types are known.
		if (certTemplate.getUUID() == null) {
			List<Integer> devTypeList = certTemplate.getDeviceTypes();	
			// A template that names device types is checked type by type. A null or empty list
			// falls back to every type the user may list.
			if (devTypeList != null && !devTypeList.isEmpty()) {
				Iterator it = devTypeList.iterator();
				while (it.hasNext()) {
					KLMDeviceType dType = new KLMDeviceType();
					dType.setInstanceId((Integer)it.next());
					KLMResource res = new KLMDeviceTypeObject(dType);
					authService.checkPermission(user, KLMOperation.Certificate_List, res);
				}
			} else { 
				debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "device type is not set");
				Collection<KLMResource> resources = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
				debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "get the list of accessible device types " + resources);
				// No accessible device types yields null rather than an empty collection, and this
				// return happens before the try block.
				if (resources == null || resources.isEmpty()) return null;
				else {
					devTypeList = new ArrayList<Integer>();
					Iterator it = resources.iterator();
				    while (it.hasNext()) {
					     KLMDeviceTypeObject temp = (KLMDeviceTypeObject)it.next();
					     // Ids here are instance ids, unlike getToBeExpiredCertificates, which
					     // collects device type names.
					     devTypeList.add(temp.getDeviceType().getInstanceId());
				    }
				    debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "set device types in cert template " + devTypeList);
				}
			}
			devTypeList = APIUtil.getDeviceTypeIntList(devTypeList);
			// The resolved ids are written back into the caller's template, so the template passed
			// in is changed by this call.
			certTemplate.setDeviceTypes(devTypeList);
		}
		try {
			Collection<KLMCertificate> result = APIUtil.getDataStore().searchCertificatesMetaWithPrivateKey(certTemplate, null);
			
			// A null from the data store becomes an empty list. The UUID branch below therefore
			// sees either a hit or an empty result, never null.
			if (result == null)
				result = new ArrayList<KLMCertificate>(0);
			
			// With a UUID, the search runs before any permission check. Access is then judged only
			// by the device types of the first certificate returned.
			if (certTemplate.getUUID() != null) {
				if (result != null && !result.isEmpty()) {
					KLMCertificate cer = result.iterator().next();
					List deviceTypeList = cer.getDeviceTypes();
					if (deviceTypeList != null && !deviceTypeList.isEmpty()) {
						Iterator it = deviceTypeList.iterator();
						while (it.hasNext()) {
							// Unboxing a null id here would throw NullPointerException.
							int devType = (Integer)it.next();
							KLMDeviceType dType = new KLMDeviceType();
							dType.setInstanceId(devType);
							KLMDeviceTypeObject dobj = new KLMDeviceTypeObject(dType);
							authService.checkPermission(user, KLMOperation.Certificate_List, dobj);
						}
					}
				} else {
				    debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "this KLMCert has no device type");
				    // A UUID that matched nothing is checked against DestroyedObj_List with no
				    // resource, not against a device type.
				    authService.checkPermission(user, KLMOperation.DestroyedObj_List, null);
				}
			}
			
			return result;
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", ex);
			throw ex;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");
		}
	}	

	/**
	 * Same permission rules as the two-argument form. offSet and numRecords only bound the data
	 * store search.
	 */
	@Override
	public Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession user, KLMCertificate certTemplate, int offSet, int numRecords)
			throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");
        
		if (certTemplate.getUUID() == null) {
			List<Integer> devTypeList = certTemplate.getDeviceTypes();	
			if (devTypeList != null && !devTypeList.isEmpty()) {
				Iterator it = devTypeList.iterator();
				while (it.hasNext()) {
					KLMDeviceType dType = new KLMDeviceType();
					dType.setInstanceId((Integer)it.next());
					KLMResource res = new KLMDeviceTypeObject(dType);
					authService.checkPermission(user, KLMOperation.Certificate_List, res);
				}
			} else { 
				debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "device type is not set");
				Collection<KLMResource> resources = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
				debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "get the list of accessible device types " + resources);
				if (resources == null || resources.isEmpty()) return null;
				else {
					devTypeList = new ArrayList<Integer>();
					Iterator it = resources.iterator();
				    while (it.hasNext()) {
					     KLMDeviceTypeObject temp = (KLMDeviceTypeObject)it.next();
					     devTypeList.add(temp.getDeviceType().getInstanceId());
				    }
				    debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "set device types in cert template " + devTypeList);
				}
			}
			devTypeList = APIUtil.getDeviceTypeIntList(devTypeList);
			certTemplate.setDeviceTypes(devTypeList);
		}
		try {
			Collection<KLMCertificate> result = APIUtil.getDataStore().searchCertificatesMetaWithPrivateKey(certTemplate, null, offSet, numRecords);
			
			if (result == null)
				result = new ArrayList<KLMCertificate>(0);
			
			if (certTemplate.getUUID() != null) {
				if (result != null && !result.isEmpty()) {
					KLMCertificate cer = result.iterator().next();
					List deviceTypeList = cer.getDeviceTypes();
					if (deviceTypeList != null && !deviceTypeList.isEmpty()) {
						Iterator it = deviceTypeList.iterator();
						while (it.hasNext()) {
							int devType = (Integer)it.next();
							KLMDeviceType dType = new KLMDeviceType();
							dType.setInstanceId(devType);
							KLMDeviceTypeObject dobj = new KLMDeviceTypeObject(dType);
							authService.checkPermission(user, KLMOperation.Certificate_List, dobj);
						}
					}
				} else {
				    debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "this KLMCert has no device type");
				    authService.checkPermission(user, KLMOperation.DestroyedObj_List, null);
				}
			}
			
			return result;
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", ex);
			throw ex;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");
		}
	}	
	
  /**
   * Same permission rules as the two-argument form. Paging, sorting, filters and counting are
   * delegated to the data store.
   */
  @Override
  public Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMUserSession user, KLMCertificate certTemplate, int offSet, int numRecords, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
	throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");
        
		if (certTemplate.getUUID() == null) {
			List<Integer> devTypeList = certTemplate.getDeviceTypes();	
			if (devTypeList != null && !devTypeList.isEmpty()) {
				Iterator it = devTypeList.iterator();
				while (it.hasNext()) {
					KLMDeviceType dType = new KLMDeviceType();
					dType.setInstanceId((Integer)it.next());
					KLMResource res = new KLMDeviceTypeObject(dType);
					authService.checkPermission(user, KLMOperation.Certificate_List, res);
				}
			} else { 
				debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "device type is not set");
				Collection<KLMResource> resources = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
				debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "get the list of accessible device types " + resources);
				if (resources == null || resources.isEmpty()) return null;
				else {
					devTypeList = new ArrayList<Integer>();
					Iterator it = resources.iterator();
				    while (it.hasNext()) {
					     KLMDeviceTypeObject temp = (KLMDeviceTypeObject)it.next();
					     devTypeList.add(temp.getDeviceType().getInstanceId());
				    }
				    debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "set device types in cert template " + devTypeList);
				}
			}
			devTypeList = APIUtil.getDeviceTypeIntList(devTypeList);
			certTemplate.setDeviceTypes(devTypeList);
		}
		try {
			Collection<KLMCertificate> result = APIUtil.getDataStore().searchCertificatesMetaWithPrivateKey(certTemplate, null, offSet, numRecords, sortCol, filters, needCount, cntHolder);
			
			if (result == null)
				result = new ArrayList<KLMCertificate>(0);
			
			if (certTemplate.getUUID() != null) {
				if (result != null && !result.isEmpty()) {
					KLMCertificate cer = result.iterator().next();
					List deviceTypeList = cer.getDeviceTypes();
					if (deviceTypeList != null && !deviceTypeList.isEmpty()) {
						Iterator it = deviceTypeList.iterator();
						while (it.hasNext()) {
							int devType = (Integer)it.next();
							KLMDeviceType dType = new KLMDeviceType();
							dType.setInstanceId(devType);
							KLMDeviceTypeObject dobj = new KLMDeviceTypeObject(dType);
							authService.checkPermission(user, KLMOperation.Certificate_List, dobj);
						}
					}
				} else {
				    debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", "this KLMCert has no device type");
				    authService.checkPermission(user, KLMOperation.DestroyedObj_List, null);
				}
			}
			return result;
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)", ex);
			throw ex;
		} finally {
			debug.serviceExit("klmapi", CLASS_NAME, "searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");
		}
	}	

	
    @Override
    public Collection<KLMCertificate> searchByFilter( KLMUserSession user, TklmSearchParameters searchParams) throws KLMException {
        debug.serviceEntry("klmapi", CLASS_NAME, "searchByFilter()");
        try {
            // Only certificates in a device type the user may list are returned.
            Collection<KLMResource> res = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
            List<Integer> allowed = new ArrayList<Integer>();
            if (res != null) {
                for (KLMResource r : res) {
                    allowed.add(((KLMDeviceTypeObject) r).getDeviceType().getInstanceId());
                }
            }
            DataStoreLocal dataStore = APIUtil.getDataStore();
            Collection<KLMCertificate> result = dataStore.searchCertificatesByFilter(searchParams);
            if (result == null) {
                return result;
            }
            Collection<KLMCertificate> permitted = new ArrayList<KLMCertificate>();
            for (KLMCertificate c : result) {
                List<Integer> types = c.getDeviceTypes();
                if (types != null) {
                    for (Integer t : types) {
                        if (allowed.contains(t)) {
                            permitted.add(c);
                            break;
                        }
                    }
                }
            }
            return permitted;
        } catch (KLMException e) {
            debug.serviceExit("klmapi", CLASS_NAME, "searchByFilter", "Error searching for certificates: " + e.getMessage());
            throw e;
        } finally {
            debug.serviceExit("klmapi", CLASS_NAME, "searchByFilter()");
        }
    }


	@Override
	public int countDevicesReferencingCert(KLMUserSession user, KLMCertificate certTemplate) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "countDevicesReferencingCert()");
		authService.checkPermission(user, KLMOperation.CountReference, null);
		try{
		    int result=0;
		    
			String certAlias = certTemplate.getAlias();
			debug.trace("klmapi", CLASS_NAME, "countDevicesReferencingCert", "certUUID: " + certAlias);
			int deviceTypeId = certTemplate.getDeviceType();
            debug.trace("klmapi", CLASS_NAME, "countDevicesReferencingCert", "devTypeID: " + deviceTypeId);
		    
			DataStoreLocal dataStore = APIUtil.getDataStore();
			result = dataStore.countDevicesReferencingCertificate(certAlias, deviceTypeId);
			debug.trace("klmapi", CLASS_NAME, "countDevicesReferencingCert", "result from DAO: " + result);

			return result;
		}catch (KLMException e) {
            debug.serviceExit("klmapi", CLASS_NAME, "countDevicesReferencingCert", "Error searching devices for certificates: " + e.getMessage());
            throw e;
        } finally {
            debug.serviceExit("klmapi", CLASS_NAME, "countDevicesReferencingCert()");
        }
	}

	@Override
	public void createKeyStoreEntryMetaData(String alias, String entryType, String keyStoreName, String usage) throws KLMException {
		debug.serviceEntry("klmapi", CLASS_NAME, "createKeyStoreEntryMetaData");
	}

    // Returns the default key and certificate metadata templates for a valid private key usage.
    private KLMTemplate[] getPrivateKeyTemplates(String usage) throws KLMException {
        APIUtil.validatePrivateKeyUsage(usage);
        KLMTemplate[] templates = new KLMTemplate[2];
        TemplateService templateService = ServiceFactory.getTemplateService();
        templates[0] = (KLMKeyTemplate)templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");
        templates[1] = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
        return templates;
    }
 
    @Override
    public String addPendingClientCert(KLMUserSession user, KLMClientCertificate clientCertTemplate) throws KLMException {
        debug.serviceEntry("klmapi", CLASS_NAME, "addPendingClientCert");

        // ensure only valid types are specified
        KLMDeviceType dType = APIUtil.validateCertUsage(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName());
        KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.Config, dtypeObj);
        boolean locksHeld = false;
        try {
            if( clientCertTemplate == null ) {
                throw new KLMException("CTGKM0522E");
            }
                        
            X509Certificate cert = null;
            KLMCertificate klmCert = null;
            KLMClientCertificate klmNewCertTemplate = new KLMClientCertificate();
            KLMCertificateTemplate certTemplate = null;
            
            TemplateService templateService = ServiceFactory.getTemplateService();
            
            cert = clientCertTemplate.getCertificate();   
           
            // keystore name and client certificate push settings from the config file
            String keyStoreName = null;
            String certPushEnable = "False";
            int maxPendingClientCerts = 0;
            Config config =null;
            try {
                config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
                config.init();
                keyStoreName = (String)config.get("config.keystore.name");
                certPushEnable = (String)config.get("enableClientCertPush");
                String maxCertsConfig = (String)config.get("maxPendingClientCerts");
                if( maxCertsConfig != null ) {
                    maxPendingClientCerts = Integer.parseInt(maxCertsConfig);
                } else {
                    maxPendingClientCerts = 100;
                }
            } catch (Exception e) {
                throw new KLMConfigException("CTGKM0602E", new Object[]{"config.keystore.name"},e);
            }
            if( certPushEnable == null || ! certPushEnable.equalsIgnoreCase("true")) {
                throw new KLMException("CTGKM2300E",new Object[] {});
            }
            if( maxPendingClientCerts > 999 || maxPendingClientCerts <= 0 ) {
                throw new KLMException("CTGKM2311E",new Object[] {maxPendingClientCerts});
            }  
            // reject when the pending list is already full
            DataStoreLocal dataStore = APIUtil.getDataStore();
            klmNewCertTemplate.setClientPending(true);
            Collection<KLMClientCertificate> pendingList = dataStore.searchClientCertificatesMeta(klmNewCertTemplate);
            if( pendingList != null && !pendingList.isEmpty() ) {
                if( pendingList.size() >= maxPendingClientCerts ) {
                    throw new KLMException("CTGKM2301E",new Object[] {});
                }
            }
            
            KLMKeyStore klmStore = null;
            if(keyStoreName != null) {
                klmStore = APIUtil.getDataStore().getKeyStoreMeta(keyStoreName);
            } else {
                debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", "Keystore is null");
            }

            if ( cert == null ) {
                throw new KLMException("CTGKM2302E",new Object[] {});
            }            
            //client cert entry
            
            Date startDate = TKLMUtil.formatDateToUTC(cert.getNotBefore());
            Date expirationDate = TKLMUtil.formatDateToUTC(cert.getNotAfter());
            Date currentTime = new Date();

            klmNewCertTemplate.setSubjectName(cert.getSubjectX500Principal().getName());
            klmNewCertTemplate.setIssuerName(cert.getIssuerX500Principal().getName());
            klmNewCertTemplate.setSerialNumber(cert.getSerialNumber());
        
            Crypto crypto = new Crypto();
            byte[] hashData = crypto.calculateHashValue(cert.getSignature(), "SHA256"); 
            klmNewCertTemplate.setHashValue(hashData);
            klmNewCertTemplate.setTrusted(KLMCertificate.NOT_TRUSTED);
            
            KLMDeviceType devType = null;
            if( clientCertTemplate.getDeviceType() < 0 ) {
                devType = dataStore.lookupDeviceType(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName());
            } else {
                devType = dataStore.lookupDeviceType(clientCertTemplate.getDeviceType());
            }
            if( devType == null ) {
                if( clientCertTemplate.getDeviceType() < 0 ) {
                    throw new KLMException("CTGKM0520E", new Object[] { KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName() });
                } else {
                    throw new KLMException("CTGKM0520E", new Object[] { clientCertTemplate.getDeviceType() });
                }
            }
            int devTypeInt = devType.getInstanceId();
            klmNewCertTemplate.setDeviceType(devTypeInt);
            // check for duplicate certificate already in the pending list
            Collection<KLMClientCertificate> result = null;
            try {
                result = dataStore.searchClientCertificatesMeta(klmNewCertTemplate);
                if( result == null || result.isEmpty() ) {// not pending yet
                    ;
                } else {
                    throw new KLMException("CTGKM2303E",new Object[] {});
                }
            } catch (TklmDataStoreException ex) {
                debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", ex);
                throw ex;
            }

            // default certificate metadata template
            certTemplate = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
            
            klmNewCertTemplate = APIUtil.fillInWithClientCertTemplate(certTemplate, currentTime, currentTime, expirationDate);

            if( devType == null ) {
                throw new KLMException("CTGKM0520E", new Object[] { KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName() });
            }
            int devTypeInt1 = devType.getInstanceId();
            klmNewCertTemplate.setDeviceType(devTypeInt1);
            klmNewCertTemplate.setSubjectName(cert.getSubjectX500Principal().getName());
            klmNewCertTemplate.setIssuerName(cert.getIssuerX500Principal().getName());
            klmNewCertTemplate.setSerialNumber(cert.getSerialNumber());
            
            crypto = new Crypto();
            hashData = crypto.calculateHashValue(cert.getSignature(), "SHA256"); 
            klmNewCertTemplate.setHashValue(hashData);
            klmNewCertTemplate.setTrusted(KLMCertificate.NOT_TRUSTED);

            if(klmStore != null ) {
                klmNewCertTemplate.setKeyStoreUuid(klmStore.getKeyStoreUuid());
                klmNewCertTemplate.setKeyStoreName(klmStore.getKeyStoreName());
            }
            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", "Client Certificate to add pending: \n" + cert.toString());
            } else {
                debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", "Client Certificate to add pending: " + "\n" + "******");
            }
        
            klmNewCertTemplate.setActivationDate(startDate);
            klmNewCertTemplate.setDeactivationDate(expirationDate);
            klmNewCertTemplate.setCertificateMaterial(cert);
            klmNewCertTemplate.setPendingDate(currentTime);
            klmNewCertTemplate.setDigitalSignatureAlgorithm(cert.getSigAlgName());
            
            UsageMask um = TKLMUtil.computeUsageMask(cert);
            if(um != null) klmNewCertTemplate.setUsageMask(um);

            byte[] encodedCert = null;
            try {
                encodedCert = cert.getEncoded();
                klmNewCertTemplate.setCertificateLength(encodedCert.length);
            } catch (CertificateEncodingException e) {
                debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", e);
                throw new KLMException(e);
            }
 
            debug.trace("KLMLOCKS", CLASS_NAME, "addPendingClientCert", "acquire locks");
            KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock,
                    KLMLock.keyCertWriteLock });
            locksHeld = true;

            try {
                if (PropertyChecker.shouldDisplaySecretTags()) {
                    debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", "klmcert (incomplete) =" + klmNewCertTemplate.getSubjectName());
                } else {
                    debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", "klmcert (incomplete) =" + "******");
                }
                klmCert = APIUtil.getKMIPDataStore().createCertificate(klmNewCertTemplate);                
                auditSuccess("createCertificateMetaData", cert.getSubjectX500Principal().getName(), null);
            } catch( KLMException e1 ) {
                debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", e1);
                auditFailure("createCertificateMetaData", cert.getSubjectX500Principal().getName(), null,e1);
                throw e1;
            }
            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", "create certificate entry in database: " + klmCert);
            } else {
                debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", "create certificate entry in database: " + "******");
            }
            if( klmCert == null ) {
                return null;
            }
            
            debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", "successfully imported certificate, uuid=" +
                    klmCert.getUUID());
            return klmCert.getUUID();
        } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, "addPendingClientCert", "Exception: " + e.getMessage(), e);
            auditFailure("createCertificateMetaData", null, null, e);
            throw e;
        } finally {
            debug.serviceExit("klmapi", CLASS_NAME, "addPendingClientCert");
            if (locksHeld) {
                KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock,
                        KLMLock.backupRestoreReadLock });
            }
        }
    }

    private String chooseAnCertAlias(Name kmipName, KLMUserSession context, KLMKeyStore kks) throws KLMException {
        String METHOD_NAME="chooseAnCertAlias";
        String alias=null;
        DuplicateNameException firstDne=null;
        boolean inUseAlready=true;
        if (kmipName != null) {
            Iterator<IndexedAttributeValue> iter=kmipName.getIterator();
            Name.NameValue nv=(Name.NameValue)iter.next().getAVI();
            alias=nv.getName();
            inUseAlready = APIUtil.getDataStore().lookupCertificateByAlias(alias, kks.getKeyStoreName()) != null;
            if (inUseAlready) {
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "alias from Name "+alias+" in use already");
                firstDne = createDNEAndAudit(alias, kks);
                alias = null;
            }
        }
        while (alias==null) {
            alias = AliasHelper.klmUserSessionToKeyAlias(context, null);
            inUseAlready = APIUtil.getDataStore().lookupCertificateByAlias(alias, kks.getKeyStoreName()) != null;
            if (inUseAlready) {
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "random alias "+alias+" in use already");
                DuplicateNameException thisDne = createDNEAndAudit(alias, kks);
                if(firstDne==null) firstDne=thisDne;
                alias = null;
            } else {
                break;
            }
        }

        if (alias==null ) {
            throw new InvalidFieldException(firstDne.getMessageID(),firstDne.getTokens());
        }
        return alias;
    }
    
    private DuplicateNameException createDNEAndAudit(String collisionAlias, KLMKeyStore kks) {
        DuplicateNameException dne=new DuplicateNameException();
        dne.setObjectName(collisionAlias);
        dne.setObjectType(new KLMException("CTGKM0733I").getLocalizedMessage());
        APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", collisionAlias, kks.getKeyStoreName(), dne);
        return dne;
    }
    
    /*
     * 1. Takes klmCert, gets its UUID.  If no UUID, makes one and sets it.
     * 2. Takes klmPubKey, gets its UUID.  If no UUID, makes one and sets it.
     * 3. If klmPrivKey is given, gets its UUID (making one if needed) and links
     *    public key <-> private key.
     * 4. Links public key -> cert and cert -> public key.
     */

    protected void linkObjects(KLMCertificate klmCert, KLMKey klmPrivKey, KLMKey klmPubKey) throws KLMException {
        String klmCertUuid = null;
        String klmPrivKeyUuid = null;
        String klmPubKeyUuid = null;

        UUIDFactory fact = UUIDFactory.getInstance();
        klmCertUuid = klmCert.getUUID();
        if (klmCertUuid == null){
            klmCertUuid = fact.createUUID("CERTIFICATE");
            klmCert.setUUID(klmCertUuid);
        }
        
        klmPubKeyUuid = klmPubKey.getUUID();
        if (klmPubKeyUuid == null){
            klmPubKeyUuid = fact.createUUID("KEY");
            klmPubKey.setUUID(klmPubKeyUuid);                    
        }
        
        if (klmPrivKey != null) {
            klmPrivKeyUuid = klmPrivKey.getUUID();
            if (klmPrivKeyUuid == null){
                klmPrivKeyUuid = fact.createUUID("KEY");
                klmPrivKey.setUUID(klmPrivKeyUuid);
            }
            klmPubKey.addLink(new Link((Integer)null, new Link.LinkValue(LinkType.PRIVATE_KEY.toString(), klmPrivKeyUuid)));
            klmPrivKey.addLink(new Link((Integer)null, new Link.LinkValue(LinkType.PUBLIC_KEY.toString(), klmPubKeyUuid)));
        }
        klmPubKey.addLink(new Link((Integer)null, new Link.LinkValue(LinkType.CERTIFICATE.toString(), klmCertUuid)));
        klmCert.addLink(new Link((Integer)null, new Link.LinkValue(LinkType.PUBLIC_KEY.toString(), klmPubKeyUuid)));
    }

/**
 * Certificate operations for the key server: replacing a device certificate while keeping its
 * WWNN, reading the SAN or WWNN from certificates, adding trusted client certificates and moving
 * object ownership between certificates.
 */

    @Override
    public boolean updateAliasOfCertificateByCertUUID(KLMUserSession user,
            String certFile, KLMCertificate cert,
            KLMKeyStore keyStore, String applicationName, String certUUID,
            String certAlias) throws KLMException {

        String METHOD_NAME="updateAliasOfCertificateByCertUUID";
        debug.serviceEntry("klmapi", CLASS_NAME, METHOD_NAME);
        KLMCertificate existingCert =  null;
        KLMDevice device = null;
        String wwnnFromCert = null;

        try {
             //Get Existing cert details
             existingCert = this.searchCertificate(user, certUUID);
             debug.trace("console",CLASS_NAME, METHOD_NAME, "Existing Device Certificate : "
                         +existingCert.getUUID()+" and ALIAS : " +existingCert.getAlias());
             //using alias from existing cert lets get the device details
             DataStoreLocal dataStore = APIUtil.getDataStore();
             device = dataStore.lookupDeviceByAlias1(existingCert.getAlias(),true);
             // The device bound to the old certificate's alias must already carry the WWNN found
             // in the new certificate file; this check runs before the import so a mismatched file
             // is rejected without storing anything.
             wwnnFromCert = this.getWWNNFromCertFile(keyStore, certFile);

        }catch(Exception ex) {
          debug.trace("server",CLASS_NAME,METHOD_NAME,ex.getMessage());
          // Lookup failures, including an unknown UUID or alias and unreadable files, are all
          // reported as CTGKM3260E with the cause attached.
          throw new KLMException("CTGKM3260E",new Object[]{pr.getString("CTGKM3260E")},ex);
        }

        //Compare wwnn of existing certificate with the new certificate in the file.

        if(!device.getWwn().equalsIgnoreCase(wwnnFromCert)) {
              throw new KLMException("CTGKM3264E",new Object[]{pr.getString("CTGKM3264E")},null);
        }

        KLMCertificate newCert = null;

        try {
            // import the new certicate
             newCert = importCert(user, certFile, null, cert,keyStore,applicationName);
             debug.trace("console",CLASS_NAME, METHOD_NAME, "To Modify Device Certificate : "
                         +newCert.getUUID()+" and ALIAS : " +newCert.getAlias());
        }catch(KLMException ex) {
          debug.trace("server",CLASS_NAME,METHOD_NAME,ex.getMessage());
          throw new KLMException("CTGKM3260E",new Object[]{pr.getString("CTGKM3260E")},ex);
        }

        // Fetch the device again and compare its wwnn with the wwnn of the new certificate
        try {
            DataStoreLocal dataStore = APIUtil.getDataStore();
            // The device is read again after the import and compared with the SAN of the
            // certificate actually stored. The old certificate is destroyed only when this second
            // comparison, which ignores case, also matches.
            device = dataStore.lookupDeviceByAlias1(existingCert.getAlias(),true);

        }catch(Exception ex) {
          debug.trace("server",CLASS_NAME,METHOD_NAME,ex.getMessage());
          throw new KLMException("CTGKM3260E",new Object[]{pr.getString("CTGKM3260E")},ex);
        }


        if(!device.getWwn().equalsIgnoreCase(newCert.getSubjectAlternativeName())) {
             throw new KLMException("CTGKM3264E",new Object[]{pr.getString("CTGKM3264E")},null);
        }

        // we are here means new certificate and device wwn are matching
        // lets delete the older certificate and modify new certificate alias
        try {
            // delete existing cert
            existingCert.setDeviceType(0);
            this.destroyCertificate(user, existingCert, false);
            debug.trace("console",CLASS_NAME, METHOD_NAME,"Deleted Existing certificate "+existingCert.getUUID());

            // modify newcert alias
            KLMCertificate certToUpdate = new KLMCertificate();
            certToUpdate.setAlias(certAlias);
            this.updateAliasOfCertificateForCertUUID(user, newCert.getUUID(), certToUpdate);

       }catch(Exception ex) {
          debug.trace("server",CLASS_NAME,METHOD_NAME,ex.getMessage());
          throw new KLMException("CTGKM3260E",new Object[]{pr.getString("CTGKM3260E")},ex);
        }

        debug.serviceExit("klmapi", CLASS_NAME, METHOD_NAME);
        // Always returns true on success; every failure is thrown as KLMException.
        return true;
    }

    @Override
    public String getWWNNforCertificate(KLMUserSession user, String certUUID)
            throws KLMException {

        String METHOD_NAME="getWWNNforCertificate";
        debug.serviceEntry("server", CLASS_NAME, METHOD_NAME);
        String wwnnStr = null;

        try {
            KLMClientCertificate clientCert = new KLMClientCertificate();
            KLMCertificate existingCert =  this.searchCertificate(user, certUUID);
            X509Certificate cert = null;
            cert = existingCert.getCertificateMaterial();
            wwnnStr = APIUtil.readSANFromClientCert(cert);

        }catch(Exception ex) {
          // Every failure, including an unknown UUID, becomes CTGKM3252E and the original
          // exception is not attached.
          throw new KLMException("CTGKM3252E",new Object[]{pr.getString("CTGKM3252E")},null);
        }
        debug.serviceExit("server", CLASS_NAME, METHOD_NAME);
        return wwnnStr;

    }

    public String getWWNNFromCertFile(KLMKeyStore keyStore, String certFile) throws KLMException {
        String METHOD_NAME="getWWNNforCertificate";
        debug.serviceEntry("server", CLASS_NAME, METHOD_NAME);
        String wwnnStr = null;

        try {
            KLMClientCertificate clientCert = new KLMClientCertificate();
            X509Certificate cert = null;
            cert = readCertFromFile(certFile, keyStore);
            wwnnStr = APIUtil.readSANFromClientCert(cert);

        }catch(Exception ex) {
          // Any failure reading the file or its SAN becomes CTGKM3252E with no cause attached.
          throw new KLMException("CTGKM3252E",new Object[]{pr.getString("CTGKM3252E")},null);
        }
        debug.serviceExit("server", CLASS_NAME, METHOD_NAME);
        return wwnnStr;

    }

    /**
     * Read certificate from file
     * @param certFile
     * @return X509Certificate
     * @throws KLMException
     */
    public X509Certificate readCertFromFile(String certFile, KLMKeyStore certAddress) throws KLMException {

        X509Certificate cert = null;
        certFile = APIUtil.getFileAbsolutePath(certFile);
        InputStream is = null;
        boolean isBase64 = false;
        boolean isDer = false;
        InputStream base64is = null;
        try {

            KLMKeyStore keyStore = APIUtil.getKeyStore(APIUtil.getDataStore(), certAddress);
            is = new FileInputStream(certFile);
            base64is = APIUtil.getBase64Data(is);
            is.close();
            // use the decoded data for base64 files, otherwise reopen the file as binary
            if(base64is != null) {
                isBase64 = true;
                is = base64is;
            } else {
                is = new FileInputStream(certFile);
            }

            CertificateFactory cf = null;
            Crypto crypto = new Crypto(keyStore);
            String providerName = crypto.getProviderName();
            // The X.509 factory uses the provider of the keystore's Crypto, so parsing follows
            // that keystore's provider. Any failure, including a missing file, is wrapped in
            // KLMException.
            cf = CertificateFactory.getInstance("X.509", providerName);
            cert = (X509Certificate)cf.generateCertificate(is);
        } catch(Exception ex) {
            throw new KLMException(ex);
        }
        return cert;
    }
    /**
     * Read SAN field from cert
     * @param certFile
     * @return SAN value from certificate
     * @throws KLMException
     */
    @Override
    public String readSANFromCert(String certFile, KLMKeyStore certAddress) throws KLMException {

        // Accepts the same base64 or binary file formats as readCertFromFile.
        X509Certificate cert = readCertFromFile(certFile, certAddress);
        return APIUtil.readSANFromClientCert(cert);
    }
    /**
     * Add a trusted client cert to the database
     * @param user
     * @param clientTemplate - KLMCertificate template to set alias and device type
     * @returns uuid - UUID of the new cert
     *
     */
    @Override
    public String addTrustedCert(KLMUserSession user,
            KLMCertificate clientTemplate) throws KLMException {
        debug.serviceEntry("klmapi", CLASS_NAME, "addTrustedClientCert");

        KLMDeviceType dType = APIUtil.validateCertUsage(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName());
        KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
        // The permission check runs before the null check on the template, so an unauthorised
        // caller is refused even when no template is given.
        authService.checkPermission(user, KLMOperation.Config, dtypeObj);

       boolean locksHeld = false;
       try {
            if(clientTemplate == null) {
                throw new KLMException("CTGKM0522E");
            }
            X509Certificate cert = null;
            KLMCertificate klmCert = null;
            KLMCertificate klmNewCertTemplate = new KLMCertificate();
            KLMCertificateTemplate certTemplate = null;
            TemplateService templateService = ServiceFactory.getTemplateService();

            cert = clientTemplate.getCertificateMaterial();
            String keyStoreName = null;
            String certPushEnable = "False";
            int maxPendingClientCerts = 0;
            Config config = null;

            try {
                config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
                config.init();
                keyStoreName = (String)config.get("config.keystore.name");
                certPushEnable= (String)config.get("enableClientCertPush");
            }catch(Exception e ) {
                throw new KLMConfigException("CTGKM0602E", (new Object[] {
                        "config.keystore.name"
                    }), e);
            }

            // Adding trusted client certificates is allowed only when enableClientCertPush equals
            // "true", ignoring case; a missing value or any other value fails with CTGKM2300E.
            if(certPushEnable == null || !certPushEnable.equalsIgnoreCase("true")) {
                throw new KLMException("CTGKM2300E", new Object[]{});
            }

            DataStoreLocal dataStore = APIUtil.getDataStore();
            klmNewCertTemplate.setPending(false);
            KLMKeyStore klmStore = null;

            // The keystore name is optional. Without it the certificate is stored with no keystore
            // UUID or name.
            if(keyStoreName != null) {
                 klmStore = APIUtil.getDataStore().getKeyStoreMeta(keyStoreName);
            }
            else {
                debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", "Keystore is null");
            }

            if(cert == null) {
                throw new KLMException("CTGKM2302E", new Object[]{});
            }

            // Validity dates are converted to UTC before they are stored as activation and
            // deactivation dates.
            Date startDate = TKLMUtil.formatDateToUTC(cert.getNotBefore());
            Date expirationDate = TKLMUtil.formatDateToUTC(cert.getNotAfter());
            Date currentTime = new Date();

            klmNewCertTemplate.setSubjectName(cert.getSubjectX500Principal().getName());
            klmNewCertTemplate.setIssuerName(cert.getIssuerX500Principal().getName());
            klmNewCertTemplate.setSerialNumber(cert.getSerialNumber());
            // The stored hash is SHA-256 over the certificate's signature bytes, not over the
            // whole encoded certificate. The same value is recomputed after the template is
            // replaced, so the duplicate check and the stored row agree.
            byte hashData[] = new Crypto().calculateHashValue(cert.getSignature(), "SHA256");
            klmNewCertTemplate.setHashValue(hashData);
            klmNewCertTemplate.setTrusted(KLMCertificate.TRUSTED);

            KLMDeviceType devType = null;
            // A negative device type on the template selects the default SSLClient device type.
            // Otherwise the given device type id must exist, or CTGKM0520E names it.
            if(clientTemplate.getDeviceType() < 0) {

                devType = dataStore.lookupDeviceType(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName());
                } else {
                    devType =  dataStore.lookupDeviceType(clientTemplate.getDeviceType());
            }


            if (devType == null) {
                if(clientTemplate.getDeviceType() < 0) {
                    throw new KLMException("CTGKM0520E", new Object[] { KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName()});
                } else {
                    throw new KLMException("CTGKM0520E", new Object[] { clientTemplate.getDeviceType()});
                }
            }

            int devTypeInt = devType.getInstanceId();
            klmNewCertTemplate.setDeviceType(devTypeInt);

            //Check if client cert can be added now
            try {
                // Duplicate check: the template now carries subject, issuer, serial number,
                // signature hash, trusted state and device type, so an already stored matching
                // certificate rejects the add with CTGKM2303E before anything is written.
                Collection<KLMCertificate> result =  dataStore.searchCertificatesMeta(klmNewCertTemplate);
                if(result != null && !result.isEmpty()) {
                    throw new KLMException("CTGKM2303E",new Object[]{});
                }
            } catch(TklmDataStoreException ex) {
               debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", ex);
               throw ex;
            }

            certTemplate=(KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
            // fillInWithCertTemplate returns a new object, so every field set before the duplicate
            // check is lost and has to be set again below. Activation and deactivation are then
            // overwritten with the certificate's own validity dates.
            klmNewCertTemplate = APIUtil.fillInWithCertTemplate(certTemplate, currentTime, currentTime, expirationDate);

            if (devType == null) {
                throw new KLMException("CTGKM0520E", new Object[] { KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName()});
            }

            int devTypeInt1 = devType.getInstanceId();
            klmNewCertTemplate.setDeviceType(devTypeInt1);
            klmNewCertTemplate.setSubjectName(cert.getSubjectX500Principal().getName());
            klmNewCertTemplate.setIssuerName(cert.getIssuerX500Principal().getName());
            klmNewCertTemplate.setSerialNumber(cert.getSerialNumber());
            hashData = new Crypto().calculateHashValue(cert.getSignature(), "SHA256");
            klmNewCertTemplate.setHashValue(hashData);
            klmNewCertTemplate.setTrusted(KLMCertificate.TRUSTED);
            if(klmStore != null) {
                 klmNewCertTemplate.setKeyStoreUuid(klmStore.getKeyStoreUuid());
                 klmNewCertTemplate.setKeyStoreName(klmStore.getKeyStoreName());
            }
            // Certificate contents go to the trace only when secret tags may be shown; otherwise a
            // masked placeholder is written.
            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", "Client Certificate to add trusted: \n" + cert.toString());
            } else {
                debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", "Client Certificate to add trusted: \n******");
            }

            klmNewCertTemplate.setActivationDate(startDate);
            klmNewCertTemplate.setDeactivationDate(expirationDate);
            klmNewCertTemplate.setCertificateMaterial(cert);
            klmNewCertTemplate.setDigitalSignatureAlgorithm(cert.getSigAlgName());
            klmNewCertTemplate.setAlias(clientTemplate.getAlias());
            byte encodedCert[] = null;
            try {
                // The DER-encoded length is stored as the certificate length; an encoding failure
                // aborts the add.
                encodedCert = cert.getEncoded();
                klmNewCertTemplate.setCertificateLength(encodedCert.length);
            } catch (CertificateEncodingException e) {
                debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", e);
                throw new KLMException(e);
            }

            //Store Cert Meta in the Database

            debug.trace("KLMLOCKS", CLASS_NAME,
                    "addTrustedClientCert", "acquire locks");
            // Both locks are taken in this order and released in reverse order in the finally
            // block. Metadata is only written while keyCertWriteLock is held.
            KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock,
                            KLMLock.keyCertWriteLock });
            locksHeld = true;
            try {
                if (PropertyChecker.shouldDisplaySecretTags()) {
                    debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", "klmcert (incomplete) =" + klmNewCertTemplate.getSubjectName());
                } else {
                    debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", "klmcert (incomplete) =******");
                }
                klmCert = APIUtil.getKMIPDataStore().createCertificate(klmNewCertTemplate);

                auditSuccess("createCertificateMetaData", cert.getSubjectX500Principal().getName(), null);
            } catch (KLMException e) {
                debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", e);
                auditFailure("createCertificateMetaData", cert.getSubjectX500Principal().getName(), null, e);
                    throw e;
            }
            if (PropertyChecker.shouldDisplaySecretTags()) {
                debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", "create certificate entry in database: " + klmCert);
            } else {
                debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", "create certificate entry in database: ******");
            }
            // A null result from the store yields a null UUID rather than an exception.
            if (klmCert == null) {
                return null;
            }
            debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", "successfully imported certificate, uuid="+ klmCert.getUUID());
            return klmCert.getUUID();

         } catch (KLMException e) {
            debug.trace("klmapi", CLASS_NAME, "addTrustedClientCert", "Exception: "+ e.getMessage(), e);
            auditFailure("createCertificateMetaData", null, null, e);
            throw e;
        }
        finally {
            debug.serviceExit("klmapi", CLASS_NAME, "addTrustedClientCert");
            if (locksHeld) {
                KLMLock.unlock(new KLMLock[] {KLMLock.keyCertWriteLock,
                                KLMLock.backupRestoreReadLock});
            }
        }


    }

    @Override
    public void updateOwner(KLMUserSession userSession, String oldCertAlias, String newCertAlias)
              throws KLMException {

    	final String methodName = "updateOwner()";

        debug.serviceEntry("server", CLASS_NAME, methodName);

        // Requires Certificate_Update permission; no specific object is checked.
        authService.checkPermission(userSession, KLMOperation.Certificate_Update, null);

        X509Certificate oldCertMaterial = null;
        ThumbCredential oldThumb = null;

        X509Certificate certMaterial = null;
        ThumbCredential newThumb = null;

        DataStoreLocal ds = APIUtil.getDataStore();

        // Both aliases must resolve to stored certificates, or CTGKM2918E is thrown with the
        // missing alias. The check on the old alias comes first.
        KLMCertificate oldCert = ds.getCertificateMaterialByAlias(oldCertAlias);

        if (oldCert == null) {
        	  debug.trace("server", CLASS_NAME, methodName, "Certificate " + oldCertAlias + " not found");
        	  String messageId = "CTGKM2918E";
        	  Object[] args = new Object[]{oldCertAlias};
        	  debug.trace("klmapi", CLASS_NAME, methodName, pr.getFormattedString(messageId, args));
  	        throw new KLMException(messageId, args);
        }
        else{
                 oldCertMaterial = oldCert.getCertificateMaterial();
                 if (oldCertMaterial == null){
                     debug.trace("server", CLASS_NAME, methodName, "Certificate " + oldCertAlias + " material not found");
                 }

                 oldThumb = new ThumbCredential(oldCertMaterial);
        }

        KLMCertificate newCert = ds.getCertificateMaterialByAlias(newCertAlias);

        if (newCert == null) {
      	  debug.trace("server", CLASS_NAME, methodName, "Certificate " + newCertAlias + " not found");
      	  String messageId = "CTGKM2918E";
      	  Object[] args = new Object[]{newCertAlias};
      	  debug.trace("klmapi", CLASS_NAME, methodName, pr.getFormattedString(messageId, args));
	        throw new KLMException(messageId, args);
        }
        else{
               certMaterial = newCert.getCertificateMaterial();
               if (certMaterial == null){
                   debug.trace("server", CLASS_NAME, methodName, "Certificate " + newCertAlias + " material not found");
               }

               newThumb = new ThumbCredential(certMaterial);
        }
        if ((newThumb == null) || (oldThumb == null)){
        		debug.trace("server", CLASS_NAME, methodName, "Thumb Credential null");
        }
        else{
        		debug.trace("server", CLASS_NAME, methodName, "Thumb Credential obtained.");
        		// Passes the thumb credential strings to updateObjectsOwnerValue, old certificate
        		// first and new certificate second.
        		ds.updateObjectsOwnerValue(oldThumb.toString(), newThumb.toString());
        }
    }
     /**
      * Maps the key usage flags of an X.509 certificate, in the order
      * java.security.cert.X509Certificate.getKeyUsage returns them (0 digitalSignature, 1
      * nonRepudiation, 2 keyEncipherment, 3 dataEncipherment, 4 keyAgreement, 5 keyCertSign, 6
      * cRLSign, 7 encipherOnly, 8 decipherOnly), onto UsageSet crypto usage values. The array must
      * not be null and must hold at least nine entries. For example, only digitalSignature set
      * gives CRYPTO_USAGE_SIGN + CRYPTO_USAGE_VERIFY, and no flags set gives 0.
      */
     private int calculateCryptoUsageForCertificate(boolean[] keyusage) {

        int cryptoUsage = 0x00000000;
        if(keyusage[0]) {
           cryptoUsage += UsageSet.CRYPTO_USAGE_SIGN +
                          UsageSet.CRYPTO_USAGE_VERIFY;
        }
        if(keyusage[1]) {
           cryptoUsage += UsageSet.CRYPTO_USAGE_CONTENT_COMMITMENT;
        }
        if(keyusage[2]) {
           cryptoUsage += UsageSet.CRYPTO_USAGE_WRAP + UsageSet.CRYPTO_USAGE_UNWRAP;
        }
        if(keyusage[3]) {
           cryptoUsage += UsageSet.CRYPTO_USAGE_ENCRYPT + UsageSet.CRYPTO_USAGE_DECRYPT;
        }
        if(keyusage[4]) {
           cryptoUsage += UsageSet.CRYPTO_USAGE_KEY_AGREEMENT;
        }
        if(keyusage[5]) {
           cryptoUsage += UsageSet.CRYPTO_USAGE_CERTIFICATE_SIGN;
        }
        if(keyusage[6]) {
           cryptoUsage += UsageSet.CRYPTO_USAGE_CRL_SIGN;
        }
        if(keyusage[7]) {
           cryptoUsage += UsageSet.CRYPTO_USAGE_ENCRYPT;
        }
        if(keyusage[8]) {
           cryptoUsage += UsageSet.CRYPTO_USAGE_DECRYPT;
        }

        return cryptoUsage;
    }
}
