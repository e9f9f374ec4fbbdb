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

/**
 * Creates certificate requests and self-signed certificates, and builds
 * certificate, key and subject values from templates.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {
    private static final String EXCPT_INTERNAL_DB_ERROR ="CTGKM0506E";
    private static final String EXCPT_INVALID_PARAMETERS ="CTGKM0525E";
    private static final String DEFAULT_PROVIDER = Crypto.getStaticProviderName();
    private static final String KEYSTORE_NAME="config.keystore.name";
    private static final String CLASS_NAME = CertificateOperationServiceImpl.class.getName();
    private static KMSDebug debug = APIUtil.getDebug();
    private static Audit audit = APIUtil.getAudit();
    private static final APIUtil util = new APIUtil();
    private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
    private static PropertyResource pr2 = new PropertyResource("i18n.admin.cli.");
    private static final String beginCert="-----BEGIN CERTIFICATE-----";
    private static final String endCert="-----END CERTIFICATE-----";
    private static final String SPIKE_KEY_ALGO="EC";
    /**
     * 86,400,000 milliseconds; as a long so date differences do not overflow.
     */
    private static final long NUM_MILLISECS_IN_DAY = 24L * 60L * 60L * 1000L;


    private AuthorizationService authService;
    private Config config;
    private boolean autoScaleSignatureHashSize = false;
    private int useThisECKeySize = -1;
    private static final String GENERIC_DEVICE_GROUP = KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName();


    private boolean shouldDisplaySecretTags;
    private String wwnInHex = null;
    private static final String CTGKM3265E = "CTGKM3265E";


    public CertificateOperationServiceImpl() throws KLMException {
		authService = ServiceFactory.getAuthorizationService();
		config = Config.getInstance();
		shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

		Object obj = config.get("autoScaleSignatureHash");
		// Only a String equal to "true", ignoring case, enables scaling. A missing value or a
		// non-String value leaves it false.
		if (obj != null && obj instanceof String &&
			"true".equalsIgnoreCase((String) obj)) {
			autoScaleSignatureHashSize =  true;
		}

		// round the configured EC key size up to a supported curve size
		obj = config.get("useThisECKeySize");
		if (obj != null && obj instanceof String) {
			Integer tempI = null;
			try {
				// A value that is not an integer leaves useThisECKeySize at -1. For example, "300"
				// becomes 384, "100" becomes 256 and "600" becomes 521.
				tempI = Integer.parseInt((String) obj);
				if (tempI <= 256) {
					useThisECKeySize =  256;
				} else if (tempI <= 384) {
					useThisECKeySize = 384;
				} else {
					useThisECKeySize = 521;
				}
			} catch (Exception e) {
			}
		}

	}


    private byte[] generateCertRequestData(KLMCertificate klmCert, KLMKey klmPubKey, KLMKey klmPrivKey, java.util.Date currentDate, boolean useRSA, boolean useCCA, KeyPair keyPair   ) throws KLMException{                       
        
        // we don't want to put POSTALCODE= (shown as ZIPCODE= in GUI) in as part of the DN for a PKCS#10 cert request, so generate our own String for the DN.
        String subject = klmCert.getSubjectName();
        String dn = null;
        try {
            X500Name subjectName = new X500Name(klmCert.getSubjectName());
            // When secret tags are hidden, subject details are masked in every trace in this
            // class.
            if(shouldDisplaySecretTags){
            	debug.trace("klmapi", CLASS_NAME,"generateCertRequestData", "X500name="+subjectName.toString());
            }else{
            	debug.trace("klmapi", CLASS_NAME,"generateCertRequestData", "X500name= ******");
            }
            subject="CN=" + subjectName.getCommonName();
            
            // build dn string
            StringBuffer buf = new StringBuffer(128);
            
            // The RDN at index size()-1 is never copied, because the CN travels separately in
            // subject. Walking down from size()-2 to 0 adds a comma after each kept RDN except
            // index 0, and POSTALCODE entries are dropped.
            for (int idx = subjectName.size()-2; idx >= 0; idx--){
                RDN rdn = subjectName.getRDN(idx);
                String rdnStr = rdn.toString();
                if (!rdnStr.startsWith("POSTALCODE=")) {
                    buf.append(rdnStr);
                    if(idx != 0) {
                        buf.append(',');
                    }
                } else {
                	if(shouldDisplaySecretTags){
                		debug.trace("klmapi", CLASS_NAME,"generateCertRequestData", "Ignoring subject DN POSTALCODE/ZIPCODE component \"" + rdnStr + "\"");
        	        }else{
        	        	debug.trace("klmapi", CLASS_NAME,"generateCertRequestData", "Ignoring subject DN POSTALCODE/ZIPCODE component ******");
        	        }                
                }
            }
            if(shouldDisplaySecretTags){
                debug.trace("klmapi", CLASS_NAME,"generateCertRequestData", "non-subject DN string=" + buf);
            }else{
            	debug.trace("klmapi", CLASS_NAME,"generateCertRequestData", "non-subject DN string=******");
            }
            dn = buf.toString();
        }catch(IOException e) {
        	if(shouldDisplaySecretTags){
        		debug.trace("klmapi", CLASS_NAME,"getSubjectName", "Error converting subjectName \"" + subject + "\" to DN", e);
            }else{
               	debug.trace("klmapi", CLASS_NAME,"getSubjectName", "Error converting subjectName ****** to DN", e);
            }            
            // Parse failures map to CTGKM0517E without the IOException attached, the same code
            // getSubjectName uses.
            throw new KLMException("CTGKM0517E");
        }

        // With a CN-only subject the loop never runs and buf stays empty, so the request is built
        // with a null dn rather than an empty string.
        if (dn == null || dn.length() == 0){
            dn = null;
        }
        int keySize = klmPubKey.getLength();

        // Whole days from currentDate to the deactivation date, truncated: 36 hours gives 1. A
        // deactivation date before currentDate gives a negative count.
        int numValidDays = (int) ((klmCert.getDeactivationDate().getTime() - currentDate.getTime()) / NUM_MILLISECS_IN_DAY);

        boolean useShortSubjectKId = false;
        List<String> subjectAltNames = null;
        List<String> kUsage = null;
        List<String> extkUsage = null;
        String iaFile = null;
        String revoPwd = null;
        boolean useSHA2 = getUseSHA2Flag();
        String signAlg = null;
        if(shouldDisplaySecretTags){
            debug.trace("klmapi", CLASS_NAME, "generateCertRequestData",    
                    "Subject CN = " + subject + "\n" + " Subject DN (non-CN) = " + dn + "\n" +
                    " keySize = " + keySize + "\n" + " useRSA = " + useRSA +
                    "\n" + " numValidDays = " + numValidDays + "\n" + " keyUsage = " + kUsage);
        }else{
            debug.trace("klmapi", CLASS_NAME, "generateCertRequestData", 
                 "Subject CN = ******\n" + " Subject DN (non-CN) = ******" + "\n" +
                 " keySize = " + keySize + "\n" + " useRSA = " + useRSA +
                 "\n" + " numValidDays = " + numValidDays + "\n" + " keyUsage = " + kUsage);
        }

        PkEeCertReqTransaction crt = null;

        try {
            if(shouldDisplaySecretTags){
                debug.trace("klmapi", CLASS_NAME, "generateCertRequestData", "subject is " + subject + ", dn is " + dn);
            }else{
                debug.trace("klmapi", CLASS_NAME, "generateCertRequestData", 
                       "subject is ******, dn is ******");
            }
            // Any algorithm name starting with "EC" takes this branch, and every other name is
            // treated as RSA.
            if (klmPubKey.getAlgorithm().startsWith("EC")){ 
                // EC
                if(useSHA2) {
                    signAlg = "SHA256withECDSA";
                    // The hash follows the curve only when SHA-2 is on and the setting is enabled.
                    // For example, 256 gives SHA256, 384 gives SHA384 and 521 gives SHA512.
                    if (autoScaleSignatureHashSize) {
                        if (keySize > 256) {
                            signAlg = (keySize > 384) ? "SHA512withECDSA" : "SHA384withECDSA";
                        }
                    }
                }
                else signAlg = "SHA1withECDSA";
                crt = PkEeCertReqFactory.newCertRequest(keySize, subject, numValidDays,
                        "EC", signAlg, useShortSubjectKId, subjectAltNames, kUsage,
                        extkUsage, iaFile, revoPwd, dn);
            }else{
                // Only this branch passes keyPair to the factory; the other branches never use it.
                if(useCCA){
                    // CCA: request is built from the supplied key pair with the IBMJCECCA provider
                    if(useSHA2) signAlg = "SHA256withRSA";
                    else signAlg = "SHA1withRSA";
                    // The provider is set through a static factory call, not passed with this
                    // request.
                    PkEeFactory.setProvider("IBMJCECCA");
                    crt = PkEeCertReqFactory.newCertRequest(keySize, subject, numValidDays, "RSA", signAlg,
                            useShortSubjectKId, subjectAltNames, kUsage, extkUsage,
                            iaFile, revoPwd, dn, keyPair);
                }else{               
                    if(useSHA2) signAlg = "SHA256withRSA";
                    else signAlg = "SHA1withRSA";
                    crt = PkEeCertReqFactory.newCertRequest(keySize, subject, numValidDays, "RSA", signAlg,
                            useShortSubjectKId, subjectAltNames, kUsage, extkUsage,
                            iaFile, revoPwd, dn);
                }
            }
            byte[] pkcs10req = crt.getPKCS10CertReq();

            // Key material from the request must be stored on both keys before newSsCert runs,
            // because newSsCert builds its KeyPair from getKeyMaterial() on these same objects.
            klmPubKey.setKeyMaterial(crt.getPublicKey());
            klmPrivKey.setKeyMaterial(crt.getPrivateKey());

            // The same keys are also self-signed into klmCert here, so the caller gets a
            // certificate alongside the returned PKCS#10 bytes, and a failure here fails the whole
            // request.
            newSsCert(klmCert, klmPubKey, klmPrivKey, useRSA, useCCA);            

            return pkcs10req;

        } catch (PkException e) {
            debug.trace("klmapi", CLASS_NAME, "generateCertRequestData", e);
            // Both handlers produce the same CTGKM0529E text followed by the cause's message, with
            // the cause attached.
            throw new KLMException(pr.getString("CTGKM0529E") + " " + e.getLocalizedMessage(), e);
        } catch (Exception e) {
            debug.trace("klmapi", CLASS_NAME, "generateCertRequestData", e);
            throw new KLMException(pr.getString("CTGKM0529E") + " " + e.getLocalizedMessage(), e);
        }
    }

    private void newSsCert(KLMCertificate klmCert, KLMKey klmPubKey, KLMKey klmPrivKey,
            boolean useRSA, boolean useCCA) throws KLMException {
        int keySize = klmPubKey.getLength();
        String subjectDN = klmCert.getSubjectName();
        Date notBefore = klmCert.getActivationDate();
        // Unlike the request, the self-signed validity is counted from the activation date, which
        // must not be null.
        int numValidDays = (int) ((klmCert.getDeactivationDate().getTime() - notBefore.getTime()) / NUM_MILLISECS_IN_DAY);
        boolean useShortSubjectKId = false;
        java.util.List<String> subjectAltNames = null;
        java.util.List<String> kUsage = null;
        java.util.List<String> extkUsage = null;
        String provider=null, signAlg=null;
        boolean useSHA2 = getUseSHA2Flag();
        PkSsCertificate sscert = null;   

        // CCA keys are certified through IBMJCECCA and all others through IBMJCE; DEFAULT_PROVIDER
        // is passed separately.
        if (useCCA) {
            provider = "IBMJCECCA";
        } else {
            provider = "IBMJCE";
        }
        if(shouldDisplaySecretTags){
        	debug.trace("klmapi", CLASS_NAME, "newSsCert", "keySize = " + keySize + "\n" + " subjectDN = " + subjectDN + "\n"
                + " validDays = " + numValidDays + "\n" + " notBefore = " + notBefore
                + "\n" + " useRSA = " + useRSA
                + "\n" + " kUsage = " + kUsage);
        }else{
            debug.trace("klmapi", CLASS_NAME, "newSsCert", "keySize = " + keySize + "\n" + " subjectDN = ****** "
                + "\n" + " validDays = " + numValidDays + "\n" + " notBefore = " + notBefore
                + "\n" + " useRSA = " + useRSA
                + "\n" + " kUsage = " + kUsage);
        }
        try{
            if (klmPubKey.getAlgorithm().startsWith("EC")){ 
                // EC
                if(useSHA2) {
                    signAlg = "SHA256withECDSA";
                    // Same curve-to-hash mapping as the request path, so the request and the
                    // certificate use the same algorithm.
                    if (autoScaleSignatureHashSize) {
                        if (keySize > 256) {
                            signAlg = (keySize > 384) ? "SHA512withECDSA" : "SHA384withECDSA";
                        }
                    }
                }
                else signAlg = "SHA1withECDSA";
                sscert =  PkSsCertFactory.newSsCert(keySize, "EC", signAlg, subjectDN, numValidDays, notBefore,  useShortSubjectKId, subjectAltNames, kUsage, extkUsage, provider, 
                            new KeyPair((PublicKey)klmPubKey.getKeyMaterial(),(PrivateKey)klmPrivKey.getKeyMaterial()), false, DEFAULT_PROVIDER);
            }else{
                if(useSHA2) signAlg = "SHA256withRSA";
                else signAlg = "SHA1withRSA";
                sscert = PkSsCertFactory.newSsCert(keySize, "RSA", signAlg, subjectDN, numValidDays,notBefore, useShortSubjectKId, subjectAltNames,kUsage, extkUsage, provider,
                    new KeyPair((PublicKey)klmPubKey.getKeyMaterial(),(PrivateKey)klmPrivKey.getKeyMaterial()),false, DEFAULT_PROVIDER);
            }
            klmCert.setCertificateMaterial(sscert.getCertificate());
            klmCert.setDigitalSignatureAlgorithm(signAlg);
            
            try{
            	// The certificate length is the byte count of its encoded form.
            	klmCert.setCertificateLength(sscert.getCertificate().getEncoded().length);
            }catch(CertificateEncodingException e){
            	debug.trace("klmapi", CLASS_NAME, "newSsCert", e);
                throw new KLMException(e);
            }
        }catch(PkRejectionException e){
            debug.trace("klmapi",CLASS_NAME, "newSsCert", e);
            throw new KLMException(e);
        }        
    }

    private static final String[] acceptableExtUse = { "ServerAuth_Id", "ClientAuth_Id", "CodeSigning_Id",
                                                "EmailProtection_Id", "IPSecEndSystem_Id", "IPSecTunnel_Id",
                                                "IPSecUser_Id", "TimeStamping_Id"
                                                 
                                                };

    private  KLMCertificate setUpCertificateValues(String applicationName, Date currentDate, String commonName,
            String ou, String organization,  String locality, String state, String zipcode, String country,
            int validity) throws KLMException {
        
        KLMCertificateTemplate certTemplate = null;
        TemplateService templateService = ServiceFactory.getTemplateService();

        // SPIKE and SPIKEClient, matched ignoring case, get the SPIKE certificate template; every
        // other application gets the defaults.
        if (!applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName())  
                && !applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())){                
            certTemplate = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
        }else{
            certTemplate = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_SPIKE");
        }

        // validity * 24 * 60 * 60 is evaluated as an int before the long multiply, so it is exact
        // only for validity up to 24855 days.
        java.util.Date exDate = new java.util.Date(currentDate.getTime() + validity * 24 * 60 * 60 * 1000L);
        // Both the activation date and the second date are set to currentDate, so the certificate
        // starts at creation time.
        KLMCertificate klmCert = APIUtil.fillInWithCertTemplate(certTemplate, currentDate, currentDate, exDate);

        X500Name subjectName = getSubjectName(commonName, organization, ou, locality, state, zipcode, country);
        String subjectDN = subjectName.toString();
        klmCert.setSubjectName(subjectDN);
 
        return klmCert;
    }

    private KLMKey setUpKeyValues(String applicationName, KLMKeyStore keystore, Date currentDate, String keyType, boolean isPrivateKey,
            int validity, boolean useCCA, String algorithm) throws KLMException {
            
        TemplateService templateService = ServiceFactory.getTemplateService();
        KLMKeyTemplate keyTemplate = null;
        
        // ECDSA keys always use the EC template, whatever the application; the SPIKE choice
        // applies only to the other algorithms.
        if(algorithm.equalsIgnoreCase("ECDSA")){
            keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_EC_KEY_METADATA_DEFAULTS");
        }else{
            if (!applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName())  
                    && !applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())){                
                
                keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");
            }else{
                keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_KEY_METADATA_SPIKE");            
            }
        }
        
        // The template is adjusted before the key is filled from it, so the changes reach the
        // returned key.
        modifyKeyTemplateForZOS(keystore, keyTemplate, useCCA);
                
        // Same int-then-long evaluation as the certificate expiry, so the same 24855-day range
        // applies.
        java.util.Date expirationDate = new java.util.Date(currentDate.getTime() + validity * 24 * 60 * 60 * 1000L);
        KLMKey klmKey = APIUtil.fillInWithKeyTemplate(keyTemplate, currentDate, currentDate, expirationDate);

        // For non-ECDSA keys the algorithm comes from the template as adjusted above.
        String alg = klmKey.getAlgorithm();
        if(algorithm.equalsIgnoreCase("ECDSA")){ 
            klmKey.setAlgorithm(AlgorithmType.ECDSA.name());
        
        }else   klmKey.setAlgorithm(alg);
        // The same template yields either half of the pair; only the object type differs.
        klmKey.setType(isPrivateKey ? ObjectType.ObjectTypes.PRIVATE_KEY.name():ObjectType.ObjectTypes.PUBLIC_KEY.name());
                
        return klmKey;
    }

    /**
     * Compared ignoring case, so "rsa" also counts. A null key algorithm throws.
     */
    private boolean getUseRSA(KLMKeyTemplate keyTemplate) {
        String keyAlg = keyTemplate.getKeyAlg();
        return (keyAlg.equalsIgnoreCase(AlgorithmType.RSA.name()));
    }
    
    /**
     * The DN is written in the order cn, ou, o, l, s, c, and null parts are left out. The zipcode
     * argument is not added. A null commonName becomes the text "null".
     */
    private X500Name getSubjectName(String commonName, String organization, String ou,  String locality, String state, String zipcode, String country) throws KLMException{
        
        StringBuffer sb = new StringBuffer(128);
        
        sb.append("cn=" + commonName);
        
        if(ou != null){
            sb.append(",ou=" +ou);
        }
        
        if(organization != null){
            sb.append(",o=" +organization);
        }
        
        if(locality != null){
            sb.append(",l=" +locality);
        }
        
        if(state != null){
            sb.append(",s=" +state);
        }
        
        if(country != null){
            sb.append(",c=" +country);
        }
        
        try {
            debug.trace("klmapi", CLASS_NAME, "getSubjectName", sb.toString());          
            X500Name subjectName = new X500Name(sb.toString());
            debug.trace("klmapi", CLASS_NAME, "getSubjectName", "X500name="+subjectName.toString());
            
            return subjectName; 
        } catch(IOException e) {
            debug.trace("klmapi", CLASS_NAME, "getSubjectName", e);
            throw new KLMException("CTGKM0517E");
        }
    }

}
