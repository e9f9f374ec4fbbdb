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
				(long) (currentDate.getTime() + (validity * 24 * 60 * 60) * 1000L));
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
				(long) (currentDate.getTime() + (validity * 24 * 60 * 60) * 1000L));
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

}
