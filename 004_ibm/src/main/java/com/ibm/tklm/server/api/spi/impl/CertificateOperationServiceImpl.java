/*
 * Implements the certificate service: it creates certificate requests and self-signed
 * certificates, imports certificates from files or X.509 objects, registers, certifies and
 * recertifies KMIP certificate objects, and searches, updates, moves, exports and deletes stored
 * and trusted certificates. Public methods first check the caller's permission through the
 * authorization service, usually per device type, then read or write the data stores reached
 * through APIUtil, holding KLMLock locks around writes and recording audit events. Private helpers
 * build subject names, pick signature algorithms from configuration and link certificates to their
 * keys by UUID. The wwnInHex field carries a value from importCertificate to importCert within one
 * import.
 */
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
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.db.dao.CertificateAttachedToDeviceException;
import com.ibm.tklm.common.exception.db.dao.KeyAttachedToDeviceException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.server.api.rest.CountHolder;
import java.util.Map;
import com.ibm.tklm.mbeanclient.ConfigService;
import com.ibm.tklm.common.exception.InvalidAlgorithmTypeException;
import com.ibm.tklm.common.exception.db.dao.DuplicateKeyException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KMTMultiMasterInstance;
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
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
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
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Type;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.X509CertificateIdentifier;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;
import com.ibm.tklm.common.vobjects.kmip.enums.OperationType;
import com.ibm.tklm.server.api.KMIPResourceObject;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.kmip.AttributeChecker;
import com.ibm.tklm.server.api.kmip.KmipApiUtil;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.ws.security.core.ContextManagerFactory;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.CertificateParsingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;
import javax.security.auth.Subject;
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
import com.ibm.tklm.server.api.TrustStore;
import java.io.PrintWriter;
import java.io.StringWriter;
import com.ibm.misc.BASE64Encoder;
import com.ibm.tklm.common.audit.MgmtKey_Event;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.TrustoreEntry;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Type.CertificateType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Type.TypeValue;
import com.ibm.tklm.common.vobjects.KLMTemplate;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;
import com.ibm.tklm.common.exception.KLMConfigException;
import com.ibm.tklm.common.exception.db.dao.DuplicateNameException;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.server.api.kmip.AliasHelper;
import com.ibm.tklm.common.vobjects.kmip.ThumbCredential;

/**
 * Creates certificate requests and self-signed certificates, and builds
 * certificate, key and subject values from templates.
 */
public class CertificateOperationServiceImpl extends CertificateOperationServiceSpi {
    /**
     * Message id for an internal database error. generateCertRequest checks the same literal id in
     * its catch block and, when it matches, audits the exception's cause instead of the wrapper.
     */
    private static final String EXCPT_INTERNAL_DB_ERROR ="CTGKM0506E";
    private static final String EXCPT_INVALID_PARAMETERS ="CTGKM0525E";
    /**
     * Provider name passed as the last argument of every PkSsCertFactory.newSsCert call in this
     * class, whichever signing provider is chosen for the key pair itself.
     */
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
     * Milliseconds in one day, 24*60*60*1000 = 86,400,000. Dividing a difference of two dates by
     * it and casting to int drops any partial day, so validity is counted in whole days.
     */
    private static final long NUM_MILLISECS_IN_DAY = 24L * 60L * 60L * 1000L;


    private AuthorizationService authService;
    private Config config;
    /**
     * Set by the constructor from the autoScaleSignatureHash setting. When true and SHA-2
     * signatures are in use, EC keys above 256 bits are signed with SHA-384 or SHA-512 instead of
     * SHA-256; RSA signatures are not affected.
     */
    private boolean autoScaleSignatureHashSize = false;
    /**
     * EC key size from the useThisECKeySize setting, rounded by the constructor to 256, 384 or
     * 521. The value -1 means the setting is absent or not a number, and
     * generateSelfSignedCertificate then keeps the EC template's own key size.
     */
    private int useThisECKeySize = -1;
    private static final String GENERIC_DEVICE_GROUP = KLMDeviceType.DefaultDeviceType.GENERIC.getDeviceTypeName();


    /**
     * When false, trace output replaces subject names, certificates, keys and key stores with
     * asterisks. It is read once in the constructor, so a change to the underlying setting needs a
     * new instance.
     */
    private boolean shouldDisplaySecretTags;
    /**
     * Hex WWN taken from the subject alternative name when a certificate is imported for a
     * P2P_TO_MANY_KEYS device group. importCertificate sets it and importCert reads and then
     * clears it, so the value lives in this instance between those two calls of one import.
     */
    private String wwnInHex = null;
    private static final String CTGKM3265E = "CTGKM3265E";


    /**
     * Reads settings once at construction: the authorization service, the configuration, whether
     * secret values may appear in traces, and the two signature options. A value that is missing
     * or not a String leaves each option at its default of false or -1.
     */
    public CertificateOperationServiceImpl() throws KLMException {
		authService = ServiceFactory.getAuthorizationService();
		config = Config.getInstance();
		shouldDisplaySecretTags = PropertyChecker.shouldDisplaySecretTags();

		Object obj = config.get("autoScaleSignatureHash");
		// Only the string "true", in any letter case, turns automatic hash scaling on; any other
		// value, or a non-String value, leaves it false.
		if (obj != null && obj instanceof String &&
			"true".equalsIgnoreCase((String) obj)) {
			autoScaleSignatureHashSize =  true;
		}

		// round the configured EC key size up to a supported curve size
		obj = config.get("useThisECKeySize");
		if (obj != null && obj instanceof String) {
			Integer tempI = null;
			try {
				// Example: a setting of "300" gives 384, "200" gives 256 and "600" gives 521,
				// because each value is mapped to the smallest listed size that is not below it. A
				// value such as "abc" makes parseInt throw, and the empty catch leaves the field
				// at -1.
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


    /**
     * Builds a PKCS#10 request for the subject held in klmCert, stores the generated key pair in
     * klmPubKey and klmPrivKey, then has newSsCert put a self-signed certificate for the same keys
     * on klmCert. It returns the encoded request bytes. A subject that does not parse gives
     * CTGKM0517E; failures while building the request or the certificate are wrapped with the
     * CTGKM0529E text followed by the cause's message.
     */
    private byte[] generateCertRequestData(KLMCertificate klmCert, KLMKey klmPubKey, KLMKey klmPrivKey, java.util.Date currentDate, boolean useRSA, boolean useCCA, KeyPair keyPair   ) throws KLMException{                       
        
        // we don't want to put POSTALCODE= (shown as ZIPCODE= in GUI) in as part of the DN for a PKCS#10 cert request, so generate our own String for the DN.
        String subject = klmCert.getSubjectName();
        String dn = null;
        try {
            // The stored subject is reparsed so that the common name can be sent alone as the
            // request subject while the other components are rebuilt into a separate DN string.
            X500Name subjectName = new X500Name(klmCert.getSubjectName());
            if(shouldDisplaySecretTags){
            	debug.trace("klmapi", CLASS_NAME,"generateCertRequestData", "X500name="+subjectName.toString());
            }else{
            	debug.trace("klmapi", CLASS_NAME,"generateCertRequestData", "X500name= ******");
            }
            subject="CN=" + subjectName.getCommonName();
            
            // build dn string
            StringBuffer buf = new StringBuffer(128);
            
            // The loop starts at size()-2, so the RDN at the highest index is not copied into dn;
            // the common name reaches the factory separately through subject. Each copied RDN is
            // followed by a comma except the one at index 0, and postal code components are
            // dropped.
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
            throw new KLMException("CTGKM0517E");
        }

        // An empty DN string is turned into null, which is what the request factory receives when
        // the subject has no components besides the common name.
        if (dn == null || dn.length() == 0){
            dn = null;
        }
        int keySize = klmPubKey.getLength();

        // Validity in whole days from now until the certificate's deactivation date. Example: a
        // deactivation 365 days and 5 hours ahead gives 365, since the int cast drops the
        // remainder.
        int numValidDays = (int) ((klmCert.getDeactivationDate().getTime() - currentDate.getTime()) / NUM_MILLISECS_IN_DAY);

        // No subject alternative names, key usages, extended key usages, issuer file or revocation
        // password are put in the request; these stay null, so the trace below always shows
        // keyUsage as null.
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
            // EC keys are signed with ECDSA and every other algorithm with RSA. With SHA-2 on and
            // autoScaleSignatureHashSize set, the hash grows with the key: 256 bits keeps
            // SHA256withECDSA, 384 gives SHA384withECDSA and 521 gives SHA512withECDSA. With SHA-2
            // off the signature is SHA1withECDSA.
            if (klmPubKey.getAlgorithm().startsWith("EC")){ 
                // EC
                if(useSHA2) {
                    signAlg = "SHA256withECDSA";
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
                if(useCCA){
                    // CCA: request is built from the supplied key pair with the IBMJCECCA provider
                    if(useSHA2) signAlg = "SHA256withRSA";
                    else signAlg = "SHA1withRSA";
                    // PkEeFactory is switched to the IBMJCECCA provider before the request is
                    // built, and the request receives the caller's pre-generated key pair as its
                    // last argument.
                    PkEeFactory.setProvider("IBMJCECCA");
                    crt = PkEeCertReqFactory.newCertRequest(keySize, subject, numValidDays, "RSA", signAlg,
                            useShortSubjectKId, subjectAltNames, kUsage, extkUsage,
                            iaFile, revoPwd, dn, keyPair);
                }else{               
                    if(useSHA2) signAlg = "SHA256withRSA";
                    else signAlg = "SHA1withRSA";
                    // Without CCA the factory is given only the key size, so it generates the key
                    // pair itself.
                    crt = PkEeCertReqFactory.newCertRequest(keySize, subject, numValidDays, "RSA", signAlg,
                            useShortSubjectKId, subjectAltNames, kUsage, extkUsage,
                            iaFile, revoPwd, dn);
                }
            }
            byte[] pkcs10req = crt.getPKCS10CertReq();

            // The key pair comes from the request transaction, so it must be stored on the KLMKey
            // objects before newSsCert runs; newSsCert reads it back with getKeyMaterial to sign
            // the certificate.
            klmPubKey.setKeyMaterial(crt.getPublicKey());
            klmPrivKey.setKeyMaterial(crt.getPrivateKey());

            newSsCert(klmCert, klmPubKey, klmPrivKey, useRSA, useCCA);            

            return pkcs10req;

        } catch (PkException e) {
            debug.trace("klmapi", CLASS_NAME, "generateCertRequestData", e);
            throw new KLMException(pr.getString("CTGKM0529E") + " " + e.getLocalizedMessage(), e);
        } catch (Exception e) {
            debug.trace("klmapi", CLASS_NAME, "generateCertRequestData", e);
            throw new KLMException(pr.getString("CTGKM0529E") + " " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Creates a self-signed certificate for the key pair already held in klmPubKey and klmPrivKey
     * and stores the certificate, its signature algorithm name and its encoded length on klmCert.
     * The subject is the stored subject name in full, and validity runs from the certificate's
     * activation date to its deactivation date. useRSA is only traced; the algorithm is chosen
     * from the key.
     */
    private void newSsCert(KLMCertificate klmCert, KLMKey klmPubKey, KLMKey klmPrivKey,
            boolean useRSA, boolean useCCA) throws KLMException {
        int keySize = klmPubKey.getLength();
        String subjectDN = klmCert.getSubjectName();
        Date notBefore = klmCert.getActivationDate();
        // Example: activation on day 0 and deactivation 90.5 days later give numValidDays 90,
        // because integer division drops the half day.
        int numValidDays = (int) ((klmCert.getDeactivationDate().getTime() - notBefore.getTime()) / NUM_MILLISECS_IN_DAY);
        boolean useShortSubjectKId = false;
        java.util.List<String> subjectAltNames = null;
        java.util.List<String> kUsage = null;
        java.util.List<String> extkUsage = null;
        String provider=null, signAlg=null;
        boolean useSHA2 = getUseSHA2Flag();
        PkSsCertificate sscert = null;   

        // The signing provider follows the CCA flag: IBMJCECCA when it is set, IBMJCE otherwise.
        // It is passed to the factory together with the existing key pair, so no new keys are
        // generated here.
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
            // The signature choice repeats the rules used in generateCertRequestData, so the
            // request and its certificate use the same algorithm for the same key size and
            // settings.
            if (klmPubKey.getAlgorithm().startsWith("EC")){ 
                // EC
                if(useSHA2) {
                    signAlg = "SHA256withECDSA";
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
            // The certificate object itself is stored as material; the signature algorithm name
            // recorded is the one requested from the factory.
            klmCert.setCertificateMaterial(sscert.getCertificate());
            klmCert.setDigitalSignatureAlgorithm(signAlg);
            
            // The length of the DER encoding is recorded as the certificate length; an encoding
            // failure is traced and rethrown as a KLMException.
            try{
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

    /**
     * Fixed list of extended key usage identifier names held as a class constant.
     */
    private static final String[] acceptableExtUse = { "ServerAuth_Id", "ClientAuth_Id", "CodeSigning_Id",
                                                "EmailProtection_Id", "IPSecEndSystem_Id", "IPSecTunnel_Id",
                                                "IPSecUser_Id", "TimeStamping_Id"
                                                 
                                                };

    /**
     * Builds the certificate value for a new request: metadata from the SPIKE certificate template
     * when the usage is SPIKE or SPIKEClient, otherwise from the default template, with creation
     * and activation at currentDate and expiry validity days later, plus the subject DN from
     * getSubjectName.
     */
    private  KLMCertificate setUpCertificateValues(String applicationName, Date currentDate, String commonName,
            String ou, String organization,  String locality, String state, String zipcode, String country,
            int validity) throws KLMException {
        
        KLMCertificateTemplate certTemplate = null;
        TemplateService templateService = ServiceFactory.getTemplateService();

        if (!applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName())  
                && !applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())){                
            certTemplate = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
        }else{
            certTemplate = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_SPIKE");
        }

        // Example: validity 30 gives 30*24*60*60 = 2,592,000 in int arithmetic, then times 1000L =
        // 2,592,000,000 ms as a long, so the expiry falls exactly 30 days after currentDate.
        java.util.Date exDate = new java.util.Date(currentDate.getTime() + validity * 24 * 60 * 60 * 1000L);
        KLMCertificate klmCert = APIUtil.fillInWithCertTemplate(certTemplate, currentDate, currentDate, exDate);

        X500Name subjectName = getSubjectName(commonName, organization, ou, locality, state, zipcode, country);
        String subjectDN = subjectName.toString();
        klmCert.setSubjectName(subjectDN);
 
        return klmCert;
    }

    /**
     * Builds a public or private key value from a template: the EC template when algorithm is
     * ECDSA, otherwise the SPIKE or default key template by usage. The z/OS key size adjustment is
     * applied to the template before the key is filled in, validity days give the expiry, and
     * isPrivateKey picks the object type name.
     */
    private KLMKey setUpKeyValues(String applicationName, KLMKeyStore keystore, Date currentDate, String keyType, boolean isPrivateKey,
            int validity, boolean useCCA, String algorithm) throws KLMException {
            
        TemplateService templateService = ServiceFactory.getTemplateService();
        KLMKeyTemplate keyTemplate = null;
        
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
        
        // The adjustment changes the template object itself, so it must run before
        // fillInWithKeyTemplate copies the key size from it.
        modifyKeyTemplateForZOS(keystore, keyTemplate, useCCA);
                
        java.util.Date expirationDate = new java.util.Date(currentDate.getTime() + validity * 24 * 60 * 60 * 1000L);
        KLMKey klmKey = APIUtil.fillInWithKeyTemplate(keyTemplate, currentDate, currentDate, expirationDate);

        // For ECDSA the algorithm is set to the ECDSA enum name whatever the template holds; for
        // any other algorithm the template's value is written back unchanged.
        String alg = klmKey.getAlgorithm();
        if(algorithm.equalsIgnoreCase("ECDSA")){ 
            klmKey.setAlgorithm(AlgorithmType.ECDSA.name());
        
        }else   klmKey.setAlgorithm(alg);
        // The object type is stored as the enum constant name, PRIVATE_KEY or PUBLIC_KEY;
        // verifyKeyCert later tests the type string for PRIVATE_KEY.
        klmKey.setType(isPrivateKey ? ObjectType.ObjectTypes.PRIVATE_KEY.name():ObjectType.ObjectTypes.PUBLIC_KEY.name());
                
        return klmKey;
    }

    /**
     * True only when the template's key algorithm equals the RSA enum name, compared without
     * regard to case.
     */
    private boolean getUseRSA(KLMKeyTemplate keyTemplate) {
        String keyAlg = keyTemplate.getKeyAlg();
        return (keyAlg.equalsIgnoreCase(AlgorithmType.RSA.name()));
    }
    
    /**
     * Joins the given parts into a DN string in the fixed order cn, ou, o, l, s, c, skipping null
     * parts, and parses it. zipcode is taken but never appended, so the result has no postal code.
     * Example: commonName srv1, organization Org1, country US and the rest null give
     * "cn=srv1,o=Org1,c=US". A string X500Name cannot parse raises CTGKM0517E.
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


    /**
     * Deletes a certificate entry found by alias and keystore name. After the permission check it
     * takes locks, refuses protected certificates, then removes the certificate metadata, any keys
     * under the same alias with their material, the key group entries and finally the certificate
     * material. Each removal failure is audited as removeKeyStoreEntry and rethrown. A missing
     * alias or keystore name gives CTGKM0580E without any lookup.
     */
    @Override
    public void destroyCertificate(KLMUserSession user, KLMCertificate cert, boolean isDeviceCheckRequired)
    throws KLMException{
        debug.entry("klmapi", CLASS_NAME, "destroyCertificate(KLMCertificate) + " + cert);

        String certAlias = cert.getAlias();
        String keyStoreName = cert.getKeyStoreName();
        KLMException ex;
        if (certAlias != null && keyStoreName != null) {
            // The alias is lowercased before the lookup, and the lowercase form is used for every
            // later comparison, deletion and audit record in this method.
            certAlias = certAlias.toLowerCase();
            KLMCertificate klmCert = APIUtil.getDataStore().lookupCertificateByAlias(
                    certAlias, keyStoreName);
            APIUtil.getDataStore().getKeyStoreMeta(
                    keyStoreName);
            // For a missing certificate the authorization service is still consulted through the
            // accessible-resource lookup before the not-found error CTGKM0567E is audited and
            // thrown.
            if (klmCert == null) {
                debug.trace("klmapi", CLASS_NAME, "destroyCertificate",
                        "Cannot find the certificate to be destroyed in database");
                // Authorization check
                authService.getAccessibleResources(user, KLMOperation.Certificate_Delete);
                ex = new KLMException("CTGKM0567E",
                        new Object[] { certAlias });
                auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, pr.getString("CTGKM0567E"));
                throw ex;
            } else {
                // check permission
                List<Integer> devTypeInt = klmCert.getDeviceTypes();
                KLMDeviceType dType = new KLMDeviceType();
                // with a single device type no alias match is needed
                if (devTypeInt.size() != 1) {
                    // A certificate shared by several device types carries parallel alias and
                    // device-type lists. The index whose alias equals the requested alias picks
                    // the one device type whose delete permission is checked. Example: aliases [a,
                    // b] with types [5, 7] and alias b check type 7 only.
                    boolean permissionChecked = false;
                    for (int i = 0; i < devTypeInt.size(); i++) {
                        if (klmCert.getAliases().get(i).equals(certAlias)) {
                            dType.setInstanceId(devTypeInt.get(i).intValue());
                            KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(
                                    dType);
                            // Authorization check
                            authService.checkPermission(user, KLMOperation.Certificate_Delete, dtypeObj);
                            permissionChecked = true;
                            break;
                        }
                    }
                    if (!permissionChecked) {
                        // no alias matched: require permission for every device type of the certificate
                        if (devTypeInt.isEmpty()) {
                            authService.checkPermission(user, KLMOperation.Certificate_Delete, null);
                        } else {
                            for (int i = 0; i < devTypeInt.size(); i++) {
                                KLMDeviceType eachType = new KLMDeviceType();
                                eachType.setInstanceId(devTypeInt.get(i).intValue());
                                // Authorization check
                                authService.checkPermission(user, KLMOperation.Certificate_Delete,
                                        new KLMDeviceTypeObject(eachType));
                            }
                        }
                    }
                } else {
                    dType.setInstanceId(devTypeInt.get(0).intValue());
                    KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(
                            dType);
                    // Authorization check
                    authService.checkPermission(user, KLMOperation.Certificate_Delete, dtypeObj);
                }
            }
            // Locks are taken in a fixed order and released in the reverse order in the finally
            // block. The other lock-taking methods here use the same relative order for the locks
            // they share.
            debug.trace("KLMLOCKS", CLASS_NAME, "destroyCertificate", "acquire locks");
            KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock, KLMLock.configReadLock, 
            		KLMLock.deviceReadLock, KLMLock.keyCertWriteLock });
            try {
            	// The certificate's device group properties name its default and partner aliases,
            	// and configuration names the SSL and IKEv2 server certificate aliases. Deleting
            	// any of these is refused with CTGKM0760E or CTGKM0758E, compared without case.
            	Properties devGrpProps = APIUtil.getDataStore().getDeviceTypeAttributes(klmCert.getDeviceType());
            	ConfigServiceImpl cfgSvc = new ConfigServiceImpl();
            	String sysDefCertAlias = devGrpProps.getProperty("drive.default.alias1");
            	String sysPartnerCertAlias = devGrpProps.getProperty("drive.default.alias2");
            	String sslCertAlias = (String) cfgSvc.getConfigEntry("config.keystore.ssl.certalias");
            	String spikeCertAlias = (String) cfgSvc.getConfigEntry("config.keystore.IKEV2SERVER.certalias");
            	if (certAlias.equalsIgnoreCase(sysDefCertAlias) || certAlias.equalsIgnoreCase(sysPartnerCertAlias)) { 
            		throw new KLMException("CTGKM0760E", new Object[] { certAlias}); //Not allowed to delete device group default or partner certificate
            	} else if (certAlias.equalsIgnoreCase(sslCertAlias) || certAlias.equalsIgnoreCase(spikeCertAlias)) {
                	throw new KLMException("CTGKM0758E", new Object[] { certAlias}); //Not allowed to delete the SSL or IKEv2 server certificate
            	}
            	
            	//Disallow certificate deletion if the UUID has rolled out of the default or partner certificate for a TS3592 family drive
                KLMDeviceType klmDevType = APIUtil.getDataStore().lookupDeviceType(klmCert.getDeviceType());
                if (klmDevType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()) {
                	ConfigServiceImpl configSvc = new ConfigServiceImpl();
                	String uuid = klmCert.getUUID();
                	String devName = klmDevType.getName();
                	// A TS3592 certificate whose UUID is recorded in either rollover setting for
                	// its device type cannot be deleted and gives CTGKM1706E.
                	if (configSvc.isRollOver("JAG_SYSTEM_DEFAULT_ROLLOVER", uuid, devName)
                			|| configSvc.isRollOver("JAG_SYSTEM_PARTNER_ROLLOVER", uuid, devName)) {
                		throw new KLMException("CTGKM1706E", new Object[] { klmCert.getAlias() } );	
                	}
                }
            	
                // Metadata goes first, with isDeviceCheckRequired passed through. The data store
                // reports a certificate or key still attached to a device through the two
                // attached-to-device exceptions, which are audited and rethrown, so nothing after
                // this step runs.
                try {// delete the certificate metadata
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate", 
                            "try to delete cert metadata, cert alias = " + certAlias + ", key store name = " + keyStoreName);
                    APIUtil.getDataStore().deleteCertificateMeta(certAlias,
                            keyStoreName, isDeviceCheckRequired);
                } catch (CertificateAttachedToDeviceException cctd) {
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate", cctd);
                    auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, cctd.getLocalizedMessage());
                    throw cctd;
                } catch (KeyAttachedToDeviceException ctd) {
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate", ctd);
                    APIUtil.auditKeyMgmtEventFailure(this, "removeKeyStoreEntry", certAlias, keyStoreName, ctd.getLocalizedMessage());
                    throw ctd;
                } catch (TklmDataStoreException be) {
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate", be);
                    auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, be.getLocalizedMessage());
                    throw be;
                }
                try {// delete any key in this entry if it has not been removed
                    // by calling removeKey() before
                    KLMKey[] keys = APIUtil.getDataStore().lookupKeyByAlias(certAlias, keyStoreName);
                    if ( keys != null && keys.length > 0) {
                        debug.trace("klmapi", CLASS_NAME, "destroyCertificate", 
                                "try to delete key metadata, key alias = " + certAlias + ", key store name = " + keyStoreName);
                        // Key metadata is removed once for the whole alias, then key material is
                        // removed for each key UUID found before the metadata delete.
                        APIUtil.getDataStore().deleteKeyMeta(certAlias, keyStoreName, isDeviceCheckRequired);
                        DataStoreLocal dataStore = APIUtil.getDataStore();
                        for ( int i = 0; i < keys.length; i++ ) {
                            // delete the key material
                            dataStore.removeKeyMaterial(keys[i].getUUID());
                        }
                    }
                } catch (KeyAttachedToDeviceException ctd) {
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate", ctd);
                    APIUtil.auditKeyMgmtEventFailure(this, "removeKeyStoreEntry", certAlias, keyStoreName, ctd.getLocalizedMessage());
                    throw ctd;
                } catch (TklmDataStoreException be) {
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate", be);
                    auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, be.getLocalizedMessage());
                    throw be;
                }
                try {
                    // Key group memberships are dropped next, using the group ids held on the
                    // certificate loaded before the deletions started.
                    deleteKeyGroupEntry(klmCert);
                } catch (KLMException be) {
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate(KLMCertificate)", be);
                    auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, be.getLocalizedMessage());
                    throw be;
                }
                try {// delete the certificate material from keystore
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate", "delete the certificate material from keystore");
                    // Certificate material is removed last, by the certificate's UUID. Data-store
                    // failures are rethrown unchanged; any other KLMException is wrapped as
                    // CTGKM0581E.
                    APIUtil.getDataStore().removeCertificateMaterial(
                            klmCert.getUUID());
                } catch (TklmDataStoreException e) {
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate", e);
                    auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, e.getLocalizedMessage());
                    throw e;
                } catch (KLMException be) {
                    debug.trace("klmapi", CLASS_NAME, "destroyCertificate", be);
                    ex = new KLMException("CTGKM0581E", be);
                    auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, ex.getLocalizedMessage());
                    throw ex;
                }
            } finally {
                debug.trace("KLMLOCKS", CLASS_NAME, "destroyCertificate", "release locks");
                KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock, KLMLock.deviceReadLock, KLMLock.configReadLock,
                		KLMLock.backupRestoreReadLock });
            }
            // Success is audited only after every removal has completed and the locks have been
            // released.
            auditSuccess("removeKeyStoreEntry", certAlias, keyStoreName);
			if (shouldDisplaySecretTags){
				debug.exit("klmapi", CLASS_NAME, "destroyCertificate(KLMCertificate) " + cert);
			}else{
				debug.exit("klmapi", CLASS_NAME, "destroyCertificate(KLMCertificate) ******");
			}
        } else {
            ex = new KLMException("CTGKM0580E");
            auditFailure("removeKeyStoreEntry", certAlias, keyStoreName, pr.getString("CTGKM0580E"));
            throw ex;
        }
    }

    /**
     * Looks a certificate up by UUID through the KMIP data store without any permission check. It
     * returns null when nothing matches and throws CTGKM0525E for a null or blank UUID. Other
     * methods here use it to reload a certificate before or after changing it.
     */
    public KLMCertificate searchCertificate(String UUID) throws KLMException {

        debug.entry("klmapi", CLASS_NAME, "searchCertificate", new Object[] { UUID });
        try {
            if (UUID == null || UUID.trim().length() == 0) {
                throw new KLMException("CTGKM0525E");
            }
            KLMCertificate cert = APIUtil.getKMIPDataStore().getCertificate(
                    UUID, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
            if (cert != null) {

                return cert;
            } else {
                debug.trace("klmapi", CLASS_NAME, "searchCertificate", "No matches for uuid=" + UUID);
                return cert;
            }
        } catch (TklmDataStoreException tdse) {
            debug.trace("klmapi", CLASS_NAME, "searchCertificate", tdse);
            throw tdse;
        } finally {
            debug.exit("klmapi", CLASS_NAME, "searchCertificate");
        }

    }

    /**
     * Looks a certificate up by UUID and limits what the caller may see. A certificate with no
     * device types needs DestroyedObj_List permission, one with a single type needs
     * Certificate_List on it, and one with several keeps only the alias, keystore and device-type
     * entries whose type the caller may list. If none pass, the last authorization failure is
     * thrown. The returned object is modified in place.
     */
    @Override
    public KLMCertificate searchCertificate(KLMUserSession user, String UUID) throws KLMException {

        debug.entry("klmapi", CLASS_NAME, "searchCertificate", new Object[] { UUID });
        try {
            KLMCertificate cert;
            try {
                if (UUID == null || UUID.trim().length() == 0) {
                    throw new KLMException("CTGKM0525E");
                }
                cert = APIUtil.getKMIPDataStore().getCertificate(UUID,
                        KmipEntityInterface.LOOKUP_TYPE.UUID.name());
                // When nothing matches, the accessible-resource lookup runs first so authorization
                // is still consulted, and then null is returned.
                if (cert == null) {
                    debug.trace("klmapi", CLASS_NAME, "searchCertificate", "No matches for uuid=" + UUID);
                    // Authorization check
                    authService.getAccessibleResources(user, KLMOperation.Certificate_List);
                    return cert;
                }
                
                // Authorization check
                // This service checks the permission based on the aliases
                // and device types return back
                ArrayList<KLMCertificate> list = new ArrayList<KLMCertificate>();
                list.add(cert);
                // The list holds only the one certificate found, so the loop body runs once; the
                // break leaves it after the DestroyedObj_List check.
                for(Iterator it=list.iterator();it.hasNext();){
                    cert = (KLMCertificate)it.next();
                    List<Integer> devTypeInt = cert.getDeviceTypes();
                    if (devTypeInt == null || devTypeInt.isEmpty()) {
                        authService.checkPermission(user, KLMOperation.DestroyedObj_List, null);
                        break;
                    } else if (devTypeInt.size() ==1) {
                        KLMDeviceType dType = new KLMDeviceType();
                        dType.setInstanceId(devTypeInt.get(0).intValue());
                        KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(
                                dType);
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
                        // The alias, keystore name and keystore UUID lists are read at the same
                        // index as the device type, so all four must be the same length. Example:
                        // device types [5, 7] where only 7 is permitted leave each list holding
                        // just its second entry.
                        for (int i = 0; i < devTypeInt.size(); i++) {
                            try {
                                Integer id = devTypeInt.get(i);
                                KLMDeviceType dType = new KLMDeviceType();
                                dType.setInstanceId(id);
                                KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(
                                        dType);
                                authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
                                
                                newDevTypes.add(id);
                                newAliases.add(aliases.get(i));
                                newKeyStores.add(keyStores.get(i));
                                newKeyStoreUuids.add(keyStoreUuids.get(i));
                            } catch (KLMAuthorizationException ex) {
                                debug.trace("klmapi", CLASS_NAME, "searchCertificate(KLMUserSession, String)", ex);
                                authEx = ex;
                            }
                        }
                        if (newDevTypes.isEmpty()) {
                            throw authEx;
                        }
                        cert.setAliases(newAliases);
                        cert.setDeviceTypes(newDevTypes);
                        cert.setKeyStoreNames(newKeyStores);
                        cert.setKeyStoreUuids(newKeyStoreUuids);
                    }
                }
                
            } catch (KLMAuthorizationException ex) {
                throw ex;
            } catch (TklmDataStoreException tdse) {
                // A data-store failure also triggers the accessible-resource lookup before it is
                // rethrown.
                debug.trace("klmapi", CLASS_NAME, "searchCertificate", tdse);
                // Authorization check
                authService.getAccessibleResources(user, KLMOperation.Certificate_List);
                throw tdse;
            }
            return cert;
        } finally {
            debug.exit("klmapi", CLASS_NAME, "searchCertificate");
        }

    }

    /**
     * Finds a certificate by alias in a keystore without permission checks. The keystore must
     * resolve in the data store, otherwise CTGKM0558E names the given keystore; a blank alias or
     * keystore name gives CTGKM0525E; no match returns null.
     */
    public KLMCertificate searchCertificate(String certAlias,
            KLMKeyStore keystore) throws KLMException {

        KLMKeyStore klmStore = APIUtil.getKeyStore(APIUtil.getDataStore(), keystore);
        if (klmStore == null) {
            throw new KLMException("CTGKM0558E", new Object[] { keystore
                    .getKeyStoreName() });
        }
        String keyStoreName = klmStore.getKeyStoreName();
        debug.entry("klmapi", CLASS_NAME, "searchCertificate",
                new Object[] { certAlias, keyStoreName });
        try {
            KLMCertificate cert;
            try {
                if (certAlias == null || certAlias.trim().length() == 0
                        || keyStoreName == null
                        || keyStoreName.trim().length() == 0) {
                    throw new KLMException("CTGKM0525E");
                }
                cert = APIUtil.getDataStore().lookupCertificateByAlias(
                        certAlias, keyStoreName);
                if (cert == null) {
                    debug.trace("klmapi", CLASS_NAME, "searchCertificate", "No matches for alias=" 
                            + certAlias + ", keyStoreName=" + keyStoreName);
                }
            } catch (TklmDataStoreException tdse) {
                debug.trace("klmapi", CLASS_NAME, "searchCertificate", tdse);
                throw tdse;
            }
            return cert;
        } finally {
            debug.exit("klmapi", CLASS_NAME, "searchCertificate");
        }

    }

    /**
     * Same lookup as the unchecked version, then Certificate_List permission is checked against
     * the certificate's single device type. When nothing matches, the accessible-resource lookup
     * still runs before null is returned.
     */
    @Override
    public KLMCertificate searchCertificate(KLMUserSession user,
            String certAlias, KLMKeyStore keystore) throws KLMException {

        KLMKeyStore klmStore = APIUtil.getKeyStore(APIUtil.getDataStore(), keystore);
        if (klmStore == null) {
            throw new KLMException("CTGKM0558E", new Object[] { keystore.getKeyStoreName() });
        }
        String keyStoreName = klmStore.getKeyStoreName();
        debug.entry("klmapi", CLASS_NAME, "searchCertificate",
                new Object[] { certAlias, keyStoreName });
        KLMCertificate cert;
        try {
            try {
                if (certAlias == null || certAlias.trim().length() == 0
                        || keyStoreName == null
                        || keyStoreName.trim().length() == 0) {
                    throw new KLMException("CTGKM0525E");
                }
                cert = APIUtil.getDataStore().lookupCertificateByAlias(
                        certAlias, keyStoreName);
                if (cert == null) {
                    debug.trace("klmapi", CLASS_NAME, "searchCertificate", "No matches for alias=" + 
                            certAlias + ", keyStoreName=" + keyStoreName);
                    // Authorization check
                    authService.getAccessibleResources(user, KLMOperation.Certificate_List);
                }
                if (cert != null) {
                    int devTypeInt = cert.getDeviceType();
                    KLMDeviceType dType = new KLMDeviceType();
                    dType.setInstanceId(devTypeInt);
                    KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(
                            dType);
                    authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
                }
            } catch (TklmDataStoreException tdse) {
                debug.trace("klmapi", CLASS_NAME, "searchCertificate", tdse);
                // Authorization check
                authService.getAccessibleResources(user, KLMOperation.Certificate_List);
                throw tdse;
            }
            return cert;
        } finally {
            debug.exit("klmapi", CLASS_NAME, "searchCertificate");
        }

    }
    
    /**
     * Searches certificate metadata by template without permission checks. Device type ids in the
     * template are first mapped through APIUtil.getDeviceTypeIntList and written back, so the
     * caller's template is changed. A null result becomes an empty list.
     */
    public Collection<KLMCertificate> searchCertificates(KLMCertificate template)
    throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "searchCertificates");
        try {
            Collection<KLMCertificate> result;
            try {
                // map the device type ids to the instance ids of the device types
                List<Integer> deviceInputTypeList = template.getDeviceTypes(); 
                if ( deviceInputTypeList != null ) {
                    deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
                    template.setDeviceTypes(deviceInputTypeList);
                }

                result = APIUtil.getDataStore()
                .searchCertificatesMeta(template);

                if (result == null) {
                    result = new ArrayList<KLMCertificate>(0);
                }
            } catch (TklmDataStoreException tdse) {
                debug.trace("klmapi", CLASS_NAME, "searchCertificates", tdse);
                throw tdse;
            }
            return result;
        } finally {
            debug.exit("klmapi", CLASS_NAME, "searchCertificates");
        }

    }
	
    /**
     * Searches certificates by template within the caller's rights. If the template names device
     * types, Certificate_List is checked on each and any failure aborts the search; if not, the
     * template is filled with every device type the caller can list, and null is returned when
     * there are none. The template passed in is modified.
     */
    @Override
    public Collection<KLMCertificate> searchCertificates(KLMUserSession user,
            KLMCertificate template) throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "searchCertificates");
        try {
            Collection<KLMCertificate> result;
            try {

                List<Integer> deviceInputTypeList = template.getDeviceTypes();
                if ( deviceInputTypeList != null && !deviceInputTypeList.isEmpty() ) {
                    for (Iterator it = deviceInputTypeList.iterator();it.hasNext();) {
                        Integer deviceTypeId = (Integer)it.next();
                        debug.trace("klmapi", CLASS_NAME, "searchCertificates", 
                                "get device type id=" + deviceTypeId);
                        if (deviceTypeId != null) {
                            KLMDeviceType dType = new KLMDeviceType();
                            dType.setInstanceId(deviceTypeId.intValue());
                            KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(
                                    dType);
                            // Authorization check
                            authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
                        }          	
                    }
                } else {
                    // Authorization check
                    Collection<KLMResource> res = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
                    if (res != null && !res.isEmpty()) {
                        debug.trace("klmapi", CLASS_NAME, "searchCertificates", "accessible resources:");
                        for (Iterator it = res.iterator(); it.hasNext();) {
                            KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject) it.next();
                            KLMDeviceType dType = dTypeObj.getDeviceType();
                            debug.trace("klmapi", CLASS_NAME, "searchCertificates", 
                                    dType.toString());
                            if (deviceInputTypeList == null)
                                deviceInputTypeList = new ArrayList<Integer>();
                            deviceInputTypeList.add(dType.getInstanceId());
                        }
                    } else
                        return null;
                }
                // map the device type ids to the instance ids of the device types
                deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
                template.setDeviceTypes(deviceInputTypeList);
                debug.trace("klmapi", CLASS_NAME, "searchCertificates", 
                        "call searchCertificatesMeta with " 
                        + template + ", device types in template is " + template.getDeviceTypes());
                // Device types are passed on the template, and null is passed as the second
                // argument of searchCertificatesMeta. A null result becomes an empty list, while
                // the case with no listable device types above returns null.
                result = APIUtil.getDataStore().searchCertificatesMeta(
                        template, null);

                if (result == null) {
                    result = new ArrayList<KLMCertificate>(0);
                }
            } catch (TklmDataStoreException tdse) {
                debug.trace("klmapi", CLASS_NAME, "searchCertificates", tdse);
                throw tdse;
            }
            return result;
        } finally {
            debug.exit("klmapi", CLASS_NAME, "searchCertificates");
        }

    }    


    /**
     * Search the certificates which matches to a particular certificate template.
     * 
     * @param template the certificate template used for search criteria
     * @return Collection of KLMCertificate objects.
     */
    @Override
    public Collection<KLMCertificate> searchCertificates(KLMUserSession user, KLMCertificate template, int offset, int count)
            throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "searchCertificates");
        try{
            try {
                Collection<KLMCertificate> result = null;

                // Same permission logic as the unpaged search; offset and count are passed to the
                // data store unchanged for paging.
                List<Integer> deviceInputTypeList = template.getDeviceTypes();
                if (deviceInputTypeList!=null && !deviceInputTypeList.isEmpty()) {
                    //check list query permission
                    Iterator it = deviceInputTypeList.iterator();
                    while (it.hasNext()){
                        Integer deviceTypeId = (Integer)it.next();
                        debug.trace("klmapi", CLASS_NAME, "searchCertificates", "get device type id="+ deviceTypeId);
                        if (deviceTypeId != null) {
                            KLMDeviceType dType = new KLMDeviceType();
                            dType.setInstanceId(deviceTypeId);
                            KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
                            authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
                        }
                    }
                } else {
                    //list certificate with a set of resource instances
                    Collection<KLMResource> res = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
                    // A caller who can list no device type gets null rather than an empty
                    // collection.
                    if (res==null || res.isEmpty())
                    	return null;
                    
                    debug.trace("klmapi", CLASS_NAME, "searchCertificates", "accessible resources:");
                    Iterator it = res.iterator();
                    while (it.hasNext()) {
                        KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject) it.next();
                        KLMDeviceType dType = dTypeObj.getDeviceType();
                        debug.trace("klmapi", CLASS_NAME, "searchCertificates", dType.toString());
                        if (deviceInputTypeList==null) {
                            deviceInputTypeList = new ArrayList<Integer>();
                        }
                        deviceInputTypeList.add(dType.getInstanceId());
                    }
                }

                deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
                template.setDeviceTypes(deviceInputTypeList);
                debug.trace("klmapi", CLASS_NAME, "searchCertificates", "call searchCertificatesMeta with "+template+", device types in template is " +
                		template.getDeviceTypes());
                result = APIUtil.getDataStore().searchCertificatesMeta(template, null, offset, count);

                // Don't return null //
                if (result == null)
                    result = new ArrayList<KLMCertificate>(0);

                return result;
            } catch (TklmDataStoreException ex) {
                debug.trace("klmapi", CLASS_NAME, "searchCertificates", ex);
                throw ex;
            }
        } finally {
            debug.exit("klmapi", CLASS_NAME, "searchCertificates");
        }
    }

    /**
     * Paged, sorted and filtered search with the same permission logic. sortCol, filters,
     * needCount and cntHolder are passed to the data store unchanged, and an empty page is
     * returned as an empty list.
     */
    @Override
    public Collection<KLMCertificate> searchCertificates(KLMUserSession user, KLMCertificate template, int offset, int count, String sortCol, Map<String, String> filters, boolean needCount, CountHolder cntHolder)
            throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "searchCertificates");
        try{
            try {
                Collection<KLMCertificate> result = null;

                List<Integer> deviceInputTypeList = template.getDeviceTypes();
                if (deviceInputTypeList!=null && !deviceInputTypeList.isEmpty()) {
                    //check list query permission
                    Iterator it = deviceInputTypeList.iterator();
                    while (it.hasNext()){
                        Integer deviceTypeId = (Integer)it.next();
                        debug.trace("klmapi", CLASS_NAME, "searchCertificates", "get device type id="+ deviceTypeId);
                        if (deviceTypeId != null) {
                            KLMDeviceType dType = new KLMDeviceType();
                            dType.setInstanceId(deviceTypeId);
                            KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
                            authService.checkPermission(user, KLMOperation.Certificate_List, dtypeObj);
                        }
                    }
                } else {
                    //list certificate with a set of resource instances
                    Collection<KLMResource> res = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
                    if (res==null || res.isEmpty())
                        return null;

                    debug.trace("klmapi", CLASS_NAME, "searchCertificates", "accessible resources:");
                    Iterator it = res.iterator();
                    while (it.hasNext()) {
                        KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject) it.next();
                        KLMDeviceType dType = dTypeObj.getDeviceType();
                        debug.trace("klmapi", CLASS_NAME, "searchCertificates", dType.toString());
                        if (deviceInputTypeList==null) {
                            deviceInputTypeList = new ArrayList<Integer>();
                        }
                        deviceInputTypeList.add(dType.getInstanceId());
                    }
                }

                deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
                template.setDeviceTypes(deviceInputTypeList);
                debug.trace("klmapi", CLASS_NAME, "searchCertificates", "call searchCertificatesMeta with "+template+", device types in template is " +
                    template.getDeviceTypes());
                result = APIUtil.getDataStore().searchCertificatesMeta(template, null, offset, count, sortCol, filters, needCount, cntHolder);

                // Don't return null //
                if (result == null)
                    result = new ArrayList<KLMCertificate>(0);

                return result;
            } catch (TklmDataStoreException ex) {
                debug.trace("klmapi", CLASS_NAME, "searchCertificates", ex);
                throw ex;
            }
        } finally {
            debug.exit("klmapi", CLASS_NAME, "searchCertificates");
        }
    }

    /**
     * Sets a new alias on the certificate with the given UUID. The caller needs Certificate_Update
     * on at least one of the certificate's device types: the loop stops at the first that passes
     * and clears any earlier failure. Any failure from the data-store update becomes CTGKM3260E,
     * and the certificate is reloaded afterwards so the returned object shows the new alias. A
     * null template returns null with no change.
     */
    @Override
    public KLMCertificate updateAliasOfCertificateForCertUUID(KLMUserSession user, String certUUID, KLMCertificate certTemplate) throws KLMException {
    
        debug.entry("klmapi", CLASS_NAME, "updateAliasOfCertificateForCertUUID(KLMUserSession, String, certAttrs)");
        KLMCertificate klmCert = new KLMCertificate();
        
        if(certTemplate == null) {
          return null;
        }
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
        
        try {
            APIUtil.getDataStore().updateAliasForCertificate(certUUID, aliasToSet);
        } catch (Exception ex) {
            throw new KLMException("CTGKM3260E");
        }
        klmCert = searchCertificate(certUUID);
        debug.exit("klmapi", CLASS_NAME, "updateAliasOfCertificateForCertUUID(KLMUserSession, String, certAttrs");
        return klmCert;
    }

    /**
     * Updates a certificate's metadata: description, version, dates, notify flag, device types and
     * trusted state. It checks update permission on the current and the target device type,
     * validates date order and that no date being replaced has already passed, then takes locks,
     * validates a device-type move and writes through updateCert, which also updates the keys
     * under the same alias. A null certAttrs returns with no change.
     */
    @Override
    public void updateCertificate(KLMUserSession user, String uuid, KLMCertificate certAttrs)
            throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "updateCertificate(KLMUserSession, String, certAttrs)");
        if(certAttrs == null) {
            return;
        }
        
        KLMCertificate oldCert = null;
        try {
            // If the lookup throws, the accessible-resource call runs before the error is
            // rethrown, as in the other lookups.
            oldCert = searchCertificate(uuid);
        } catch (KLMException ex) {
            //check list permission
            authService.getAccessibleResources(user, KLMOperation.Certificate_List);
            throw ex;
        }

        // A missing or destroyed certificate, including one destroyed after compromise, cannot be
        // updated; each case gives CTGKM0530E and is audited.
        if(oldCert == null || oldCert.getState() == KeyState.DESTROYED || oldCert.getState() == KeyState.DESTROYED_COMPROMISED) {
            KLMException ex = new KLMException(pr.getString("CTGKM0530E"));
            auditFailure("modifyCertificateMetaData", uuid, null, ex);
            throw ex;
        }

        if (shouldDisplaySecretTags) {
            debug.trace("klmapi", CLASS_NAME, "updateCertificate","Found a certificate in database: "+oldCert);
        } else {
            debug.trace("klmapi", CLASS_NAME, "updateCertificate", "Found a certificate in database: ******");
        }

        //check update permission with old device type
        List<Integer> deviceTypeInt = oldCert.getDeviceTypes();
        // With several device types, permission on any one of them is enough and the last failure
        // is thrown when none passes; with exactly one, that one is checked directly.
        if (deviceTypeInt.size()!=1) {
            //if one of the device types has the permission, then the operation is allowed.
            boolean hasPermission = false;
            KLMAuthorizationException authEx = null;
            for (int i=0; i<deviceTypeInt.size(); i++) {
                try {
                    KLMDeviceType dType = new KLMDeviceType();
                    dType.setInstanceId(deviceTypeInt.get(i));
                    KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
                    authService.checkPermission(user, KLMOperation.Certificate_Update, dtypeObj);
                    hasPermission = true;
                    break;
                } catch (KLMAuthorizationException ex) {
                    authEx = ex;
                }
            }
            if (!hasPermission)
                throw authEx;
        } else {
            KLMDeviceType dType = new KLMDeviceType();
            dType.setInstanceId(deviceTypeInt.get(0));
            KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
            authService.checkPermission(user, KLMOperation.Certificate_Update, dtypeObj);
        }

        //check update permission, new device type
        if (certAttrs.getDeviceType()!=-1) {
            debug.trace("klmapi", CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)",
                "update device type of the certificate to be "+certAttrs.getDeviceTypes());
            KLMDeviceType dType = new KLMDeviceType();
            dType.setInstanceId(certAttrs.getDeviceType());
            KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
            authService.checkPermission(user, KLMOperation.Certificate_Update, dtypeObj);
        }

        // certTemplate collects only the fields to change. It is merged into the stored
        // certificate to work out the resulting state and is later passed to updateCert.
        KLMCertificate certTemplate = new KLMCertificate();
        // A version of -1 in certAttrs means none was given, so the stored version is carried
        // over.
        if(certAttrs.getVersion() != -1) {
            debug.trace("klmapi", CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)", "get certAttrs version not -1");
            certTemplate.setVersion(certAttrs.getVersion());
        } else {
            certTemplate.setVersion(oldCert.getVersion());
        }
        if(certAttrs.getDescription() != null)
            certTemplate.setDescription(certAttrs.getDescription());
        Date currentDate = new Date();

        
        
        // Find the dates and compile them together
        boolean compromised = false;
        int trusted = certAttrs.getTrusted();

        Date compromiseDate = certAttrs.getCompromiseDate();
        // A compromise date in the future is refused with CTGKM0532E; a present or past one is
        // recorded.
        if(compromiseDate != null ) {
            if(compromiseDate.after(currentDate)) {
                throw new KLMException(pr.getString("CTGKM0532E") );
            } else {
                certTemplate.setCompromiseDate(compromiseDate);
                compromised = true;   
            }
        } else if(oldCert.getCompromiseDate() != null ) {
                compromised = true;
        }

        boolean resetActivation = false, resetRetirement = false, resetDestroy = false;
        Date activationDate = null, expirationDate = null, retirementDate = null, destroyDate = null;
                
        activationDate = certAttrs.getActivationDate();
        if(activationDate != null) {
            certTemplate.setActivationDate(activationDate);
            resetActivation = true;
        } else {
            activationDate = oldCert.getActivationDate();
        }
        // expirationDate always comes from the stored deactivation date, while retirementDate is
        // the new deactivation date if one was given and the stored one otherwise; both go to
        // datesInOrder.
        expirationDate = oldCert.getDeactivationDate();
        
        retirementDate = certAttrs.getDeactivationDate();
        if(retirementDate != null) {
            certTemplate.setDeactivationDate(retirementDate);
            resetRetirement = true;
        } else {
            retirementDate = oldCert.getDeactivationDate();
        }

        destroyDate = certAttrs.getDestroyDate();
        if(destroyDate != null) {
            certTemplate.setDestroyDate(destroyDate);
            resetDestroy = true;
        } else {
            destroyDate = oldCert.getDestroyDate();
        }

        // Date checks run only when at least one of activation, deactivation or destroy date is
        // being changed.
        if(resetActivation || resetRetirement || resetDestroy) {
            if(!datesInOrder(activationDate, expirationDate, retirementDate, destroyDate)) {
                debug.trace("klmapi", CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)", "dates are not in order");
                throw new KLMException(pr.getString("CTGKM0533E"));
            } else {
                debug.trace("klmapi", CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)", "dates are in order");
            }

            // A date can only be replaced while its stored value is still in the future. Example:
            // a stored activation date of yesterday makes any new activation date fail with
            // CTGKM0534E, whatever the new value.
            if(resetActivation) {
                if(oldCert.getActivationDate() != null) {
                    if(oldCert.getActivationDate().before(currentDate)) 
                        throw new KLMException(pr.getString("CTGKM0534E") + " " + oldCert.getActivationDate());
                }
            }
            if(resetRetirement) {
                if(oldCert.getDeactivationDate() != null) {
                    if(oldCert.getDeactivationDate().before(currentDate)) 
                        throw new KLMException(pr.getString("CTGKM0535E") + " " + oldCert.getDeactivationDate());
                }
            }
            if(resetDestroy) {
                if(oldCert.getDestroyDate() != null ) {
                    if(oldCert.getDestroyDate().before(currentDate))
                        throw new KLMException(pr.getString("CTGKM0536E") + " " + oldCert.getDestroyDate() );
                }
            }
        }

        // The notify flag is always copied from certAttrs, whether or not the caller set it.
        certTemplate.setNotify(certAttrs.getNotify());
        if (certAttrs.getDeviceTypes()!=null)
            certTemplate.setDeviceTypes(certAttrs.getDeviceTypes());

        // merge applies the collected changes to oldCert, so the state read next reflects them.
        oldCert.merge(certTemplate);

        int state = oldCert.getState();
        // A certificate can be marked trusted only while active or pre-active; any other state
        // gives CTGKM0753E.
        if (state != KeyState.ACTIVE && state != KeyState.PREACTIVE && trusted == KLMCertificate.TRUSTED) {
            throw new KLMException("CTGKM0753E");
        }
        // trusted is set on the template only after the state check, and reaches storage through
        // updateCert.
        certTemplate.setTrusted(trusted);

        //check move
        int devTypeSrc = oldCert.getDeviceType();
        int devTypeDst = certAttrs.getDeviceType();
        debug.trace("KLMLOCKS", CLASS_NAME, "updateCertificate", "acquire locks");
        // Locks are taken after all checks that need none; the move validation and the write
        // happen under them, and they are released in reverse order.
        KLMLock.tryLocks(new KLMLock[] {KLMLock.backupRestoreReadLock,KLMLock.deviceReadLock,KLMLock.keyCertWriteLock});
        try {
            // A target device type of -1 means no move; a target equal to the source also skips
            // the move validation.
            if (devTypeDst!=-1 && devTypeSrc!=devTypeDst) {
                //validate move (must be in the same family)
                validateCertMove(user, oldCert,devTypeDst);
            }
            try {
                updateCert(uuid, certTemplate);
            } catch (KLMException ex) {
                auditFailure("modifyCertificateMetaData", oldCert.getAlias(), oldCert.getKeyStoreName(), ex);
                throw ex;
            }
        } finally {
            debug.trace("KLMLOCKS", CLASS_NAME, "updateCertificate", "release locks");
            KLMLock.unlock(new KLMLock[] {KLMLock.keyCertWriteLock, KLMLock.deviceReadLock,KLMLock.backupRestoreReadLock});
        }

        // Success is audited after the locks are released; a failed write is audited inside the
        // lock block before being rethrown.
        auditSuccess("modifyCertificateMetaData", oldCert.getAlias(), oldCert.getKeyStoreName());
        
        debug.exit("klmapi", CLASS_NAME, "updateCertificate(KLMUserSession, String, KLMCertificate)");
    }

    // Check whether the certificate may be moved to the target device type //
    private void validateCertMove(KLMUserSession user, KLMCertificate cert, int deviceTypeTarget) throws KLMException {
        debug.entry("klmapi", CLASS_NAME, "validateCertMove");

        // Throws when the certificate may not move to deviceTypeTarget and returns normally when
        // it may. Rules in order: same type is no move; CONFLICTED sources and the SSL, SSLClient,
        // SYSLOG, SPIKE and SPIKEClient sources never move; UNKNOWN may go only to DS8K, TS3592 or
        // SSL; other sources must stay within their base family. DS8K, LTO and DS5K moves have no
        // further checks.
        int deviceType = cert.getDeviceType();

        // Source device type
        DataStoreLocal dataStore = APIUtil.getDataStore();
        KLMDeviceType devTypeSrc = dataStore.lookupDeviceType(deviceType);
        debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Source Devtype:" + devTypeSrc.getName());

        // Target device type
        KLMDeviceType devTypeTarg = dataStore.lookupDeviceType(deviceTypeTarget);
        debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Target Devtype:" + devTypeTarg.getName());
        
        int baseFamily = -1, devTypeInt = -1;

        // Both device types must exist in the data store; the exception carries the target value.
        if (devTypeSrc == null || devTypeTarg == null) {
            throw new KLMException("CTGKM0630E", new Object[] { "deviceType", devTypeTarg });
        }    
        
        baseFamily = devTypeSrc.getBaseDeviceFamily();
        devTypeInt = devTypeSrc.getInstanceId();
        
        if (devTypeSrc.getInstanceId() == devTypeTarg.getInstanceId()) {
            // no move
            return;
        }

        if (devTypeSrc.getInstanceId() == KLMDeviceType.DefaultDeviceType.CONFLICTED.ordinal()) {
            throw new KLMException("CTGKM1158E", new Object[] { cert.getAlias() });
        }

        // Example: an UNKNOWN certificate moving to an LTO device type fails with CTGKM1159E,
        // whose tokens name DS8K, TS3592 and SSL.
        if (devTypeSrc.getInstanceId() == KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()
                && devTypeTarg.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()
                && devTypeTarg.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()
                && devTypeTarg.getInstanceId() != KLMDeviceType.DefaultDeviceType.SSL.ordinal()) {
            throw new KLMException("CTGKM1159E", new Object[] { KLMDeviceType.DefaultDeviceType.DS8K.getDeviceTypeName(),
                    KLMDeviceType.DefaultDeviceType.TS3592.getDeviceTypeName(), KLMDeviceType.DefaultDeviceType.SSL.getDeviceTypeName() });
        }

        if (devTypeSrc.getInstanceId() == KLMDeviceType.DefaultDeviceType.SSL.ordinal()
                || devTypeSrc.getInstanceId() == KLMDeviceType.DefaultDeviceType.SSLClient.ordinal()
                || devTypeSrc.getInstanceId() == KLMDeviceType.DefaultDeviceType.SYSLOG.ordinal()
                || devTypeSrc.getInstanceId() == KLMDeviceType.DefaultDeviceType.SPIKE.ordinal()
                || devTypeSrc.getInstanceId() == KLMDeviceType.DefaultDeviceType.SPIKEClient.ordinal()) {
            throw new KLMException("CTGKM1152E");
        }

        // UNKNOWN sources are exempt from the same-family rule, since the check above already
        // limited their targets.
        if (devTypeSrc.getBaseDeviceFamily() != devTypeTarg.getBaseDeviceFamily() && devTypeSrc.getInstanceId() != KLMDeviceType.DefaultDeviceType.UNKNOWN.ordinal()) {
            // no move out of family, except for undefined devices
            throw new KLMException("CTGKM1129E");
        }
        if (baseFamily == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()) {
            // move allowed
            return;
        }
        if (baseFamily == KLMDeviceType.BaseDeviceFamily.LTO.ordinal()) {

            // no current restriction for LTO move
            return;
        }

        // For TS3592 the certificate must not be the type's default or partner certificate, must
        // have no devices referencing it, and must not be in a rollover; each rule has its own
        // message id.
        if (baseFamily == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()) {

            // move is allowed if there are no associated devices to this cert.
            debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Validating 3592 type cert move");
            debug.trace("klmapi", CLASS_NAME, "validateCertMove", "DevType: " + devTypeSrc.toString());

            Properties devTypeProps = devTypeSrc.getExtendedProperties();
            String alias1 = null, alias2 = null;
            if (devTypeProps == null || devTypeProps.isEmpty()) {
                debug.trace("klmapi", CLASS_NAME, "validateCertMove", "extended properties are null");
            } else {

                alias1 = devTypeProps.getProperty("drive.default.alias1");
                debug.trace("klmapi", CLASS_NAME, "validateCertMove", "drive.default.alias1:" + alias1);
                alias2 = devTypeProps.getProperty("drive.default.alias2");
                debug.trace("klmapi", CLASS_NAME, "validateCertMove", "drive.default.alias2:" + alias2);
            }

            if (alias1 != null) {
                if (alias1.equalsIgnoreCase(cert.getAlias())) {
                    throw new KLMException("CTGKM1125E");
                }
            }
            if (alias2 != null) {
                if (alias2.equalsIgnoreCase(cert.getAlias())) {
                    throw new KLMException("CTGKM1126E");
                }
            }

            debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Checking number of associated devices.");
            // countDevicesReferencingCert checks CountReference permission for the same user, so a
            // caller without it cannot move a TS3592 certificate.
            int count = countDevicesReferencingCert(user,cert);
            if (count > 0) {
                debug.trace("klmapi", CLASS_NAME, "validateCertMove", "Number of associated devices: " + count);
                throw new KLMException("CTGKM1127E");
            }

            //system default certificates cannot be moved while they are being rolled over.
            ConfigServiceImpl configSvc = new ConfigServiceImpl();
            String uuid = cert.getUUID();
            String devName = devTypeSrc.getName();
            if (configSvc.isRollOver("JAG_SYSTEM_DEFAULT_ROLLOVER", uuid, devName) ||
                    configSvc.isRollOver("JAG_SYSTEM_PARTNER_ROLLOVER", uuid, devName)) {
                throw new KLMException("CTGKM1706E", new Object[] { cert.getAlias() });
            }
        } else if (baseFamily == KLMDeviceType.BaseDeviceFamily.DS5K.ordinal()) {

            // no current restriction for DS5K move
            return;
        }

        debug.exit("klmapi", CLASS_NAME, "validateCertMove");
    }


	/**
	 * Updates the certificate metadata in the database, and the metadata of the keys
	 * stored under the certificate's alias.
	 * 
	 * @param UUID  - UUID of the certificate to update
	 * @param certTemplate  - fields to be updated
	 * @throws KLMException 
	 */
	private void updateCert(String UUID, KLMCertificate certTemplate) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "updateCertificate", new Object[] { UUID });

		// A null UUID or template fails with CTGKM0541E before any write.
		if (UUID == null || certTemplate == null) {
			throw new KLMException(pr.getString("CTGKM0541E"));
		}
		try {			
			if (shouldDisplaySecretTags) {
				debug.trace("klmapi", CLASS_NAME, "updateCertificate", "uuid=" + UUID + ", fields to be updated:" + certTemplate);
			} else {
				debug.trace("klmapi", CLASS_NAME, "updateCertificate", "uuid=" + UUID + ", fields to be updated:******");
			}
			
			// The certificate row is updated first and then reloaded, because its keystore name
			// and alias are needed to find the keys stored under the same alias.
			APIUtil.getDataStore().updateCertificateMeta(UUID, certTemplate);			
			
			DataStoreLocal dataStore = APIUtil.getDataStore();
			
			Collection<KLMKey> klmKeyCol = null;
			
			KLMCertificate certThis = searchCertificate(UUID);
			
			klmKeyCol = dataStore.searchKeysInKeyStore(certThis.getKeyStoreName(), certThis.getAlias(), -1);
			
			Iterator<KLMKey> it = klmKeyCol.iterator();
			
			while (it.hasNext()) {
				KLMKey temp = it.next();
				String uuid = temp.getUUID();
				// Each key gets a fresh template built from the certificate changes, with the
				// certificate's device type and the key's own current version, so every key update
				// carries the version that key holds.
				KLMKey keyTmpl = new KLMKey();
				keyTmpl.merge(certTemplate);
				
				keyTmpl.setDeviceType(certTemplate.getDeviceType());
				keyTmpl.setVersion(temp.getVersion());
				dataStore.updateKeyMeta(uuid, keyTmpl);
			}
			
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", CLASS_NAME, "updateCertificate", ex);
			throw ex;
		}
		debug.exit("klmapi", CLASS_NAME, "updateCertificate");
	}	
	
	/**
	 * Method to import the certificate to database
	 * 
	 * @param user
	 * @param certFile
	 * @param fileFormat
	 * @param certTemplate
	 * @param certAddress
	 * @param applicationName
	 * @return
	 * @throws KLMException
	 */
	@Override
	public KLMCertificate importCert(final KLMUserSession user,
			String certFile, String fileFormat, KLMCertificate certTemplate,
			KLMKeyStore certAddress, String applicationName) throws KLMException {

		debug.entry("klmapi", CLASS_NAME, "importCert");

		// The reload below uses the keystore name from configuration, not the one in certAddress,
		// so the imported certificate is looked up in the configured keystore.
		ConfigService configService = ConfigService.getInstance();
		String keyStoreName = (String) configService.getConfigEntry("config.keystore.name");
		
		String certUUID = importCertificate(user, certFile, fileFormat, certTemplate,
				certAddress, applicationName);

		KLMCertificate klmCert = APIUtil.getDataStore().lookupCertificateByUUID(certUUID, keyStoreName);
		
		debug.trace("klmapi", CLASS_NAME, "importCert", "Certificate created with UUID : " 
		+ klmCert.getUUID() + "\t Alias : " + klmCert.getAlias() );
				
		//For point-to-many-keys devices, put the WWN as SAN value in the returned cert
		KLMDeviceType dType = APIUtil.validateCertUsage(applicationName);
		// For P2P_TO_MANY_KEYS device groups the WWN left in wwnInHex by importCertificate is
		// copied onto the returned certificate as its subject alternative name and the field is
		// cleared; if it is missing, CTGKM3252E is thrown.
		if ( dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()){
			if(wwnInHex == null){
				throw new KLMException("CTGKM3252E", new Object[] { pr.getString("CTGKM3252E")}, null);
			}
			klmCert.setSubjectAlternativeName(wwnInHex);
			wwnInHex = null;
		}
		
		debug.exit("klmapi", CLASS_NAME, "importCert");

		return klmCert;
	}	


	
	/**
	 * Stores an already parsed X.509 certificate under the alias in certTemplate. After the import
	 * permission check and the algorithm rules per usage, it either completes an existing entry
	 * with that alias, which must have no serial number yet, a matching subject and keys that
	 * verify, or creates a new certificate with its public key from templates. It returns the
	 * stored certificate's UUID.
	 */
	@Override
	public String importCertificate(KLMUserSession user, KLMKeyStore certAddress,
			KLMCertificate certTemplate, X509Certificate cert, String applicationName)
			throws KLMException {
		
		debug
		.entry("klmapi", CLASS_NAME, "importCertificate");
		
		KLMDeviceType dType = APIUtil.validateCertUsage(applicationName);
		
		KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType); 
			
		authService.checkPermission(user, KLMOperation.Certificate_Import, dtypeObj);
			

		String keyStoreDB = certAddress.getKeyStoreName();

		try {

			// The keystore is named by its name if set, otherwise by its UUID; when neither is
			// set, CTGKM0523E is thrown.
			if (keyStoreDB == null)
				keyStoreDB = certAddress.getKeyStoreUuid();

			if (keyStoreDB == null) {
				throw new KLMException("CTGKM0523E");
			}

			if (certTemplate == null) {
				throw new KLMException("CTGKM0522E");
			}

			String alias = certTemplate.getAlias();
			if (alias == null) {

				throw new KLMException("CTGKM0515E");
			}

			alias = alias.trim();
			validateAliasSlashAndSingleQuote(alias);

			KLMKeyStore keyStore = APIUtil
					.getKeyStore(APIUtil.getDataStore(), certAddress);

			String storeName = keyStore.getKeyStoreName();

			KLMCertificate klmCert = null;

			Crypto crypto = new Crypto(keyStore);

			String certSANinHEX = null;
			try {

				// throw exception if application name is spike and the
				// algorithm in the certificate is not EC
				if (applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE
						.getDeviceTypeName())
						|| applicationName
								.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient
										.getDeviceTypeName())) {
					// SPIKE and SPIKEClient usages accept only EC keys on a 521-bit field; any
					// other field size gives CTGKM0256E with that size. Example: a certificate on
					// a 256-bit curve reports 256 and is refused.
					if (!cert.getPublicKey().getAlgorithm().startsWith("EC")) {
						throw new InvalidAlgorithmTypeException(
								new Object[] { applicationName });
					} else {
						int keysize = ((ECPublicKey) cert.getPublicKey())
								.getParams().getCurve().getField()
								.getFieldSize();
						if (keysize != 521) {
							throw new KLMException(pr.getFormattedString(
									"CTGKM0256E",
									new Object[] { keysize }));
						}
					}
				} 
				else if ((dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal()) || (dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()))
				{
					// DS8K and TS3592 families accept only RSA public keys, compared without case;
					// others give CTGKM0252E with the device type name.
					debug.trace("klmapi",
							CLASS_NAME,"importCertificate", "The usage is one of ds8k or 3592 families, certificate algorithm is " + cert.getPublicKey().getAlgorithm());
					if(!cert.getPublicKey().getAlgorithm().equalsIgnoreCase("RSA"))						
						throw new KLMException("CTGKM0252E", new Object[] {dType.getName()});
				}
				else if (dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal())
				{
					// For P2P_TO_MANY_KEYS, the second element of the first subject alternative
					// name entry is read as bytes and hex-encoded; a certificate with no such
					// names gives CTGKM3252E.
					Collection<?> names = cert.getSubjectAlternativeNames();
					if(names == null)throw new KLMException("CTGKM3252E");
					List alternateNames = (List) cert.getSubjectAlternativeNames().iterator().next();
					byte[] sanInBytes = (byte[]) ((byte[]) alternateNames.get(1));
					certSANinHEX = TKLMUtil.byteArrayToHexString(sanInBytes);
					debug.trace("klmapi",
							CLASS_NAME,"getSubjectAlternativeNameFromCertificate", "SAN for P2P type device group is : "+certSANinHEX);
							
					// the WWN follows the "0C17" marker in the hex-encoded SAN
					String [] sanBreakup = certSANinHEX.split("0C17");
					// Example: hex "A10C17BEEF" splits to ["A1", "BEEF"] and wwnInHex becomes
					// "BEEF". With no marker, or with the marker only at the end, the split has
					// one part and CTGKM3252E is thrown.
					if(sanBreakup.length < 2)
					{
						debug.trace("klmapi",
								CLASS_NAME,"getSubjectAlternativeNameFromCertificate", "Certificate doesn't have valid Subject Alternative Name");
						throw new KLMException("CTGKM3252E");
					}
					wwnInHex = sanBreakup[1];
					debug.trace("klmapi",
							CLASS_NAME,"getSubjectAlternativeNameFromCertificate", "WWN for P2P type device group is : "+wwnInHex);
				}
				
				} catch (InvalidAlgorithmTypeException e) {
				debug
						.trace("klmapi",
								CLASS_NAME,
								"importCertificate",
								"Error:Wrong algorith type for SPIKE server/client",
								e);
				throw e;
			}

			catch (KLMException ex) {
				debug.trace("klmapi",
						CLASS_NAME,"importCertificate", ex);
				throw ex;
			} 
			catch (Exception ex) {
				// Any other failure while inspecting the certificate, such as a subject
				// alternative name value that is not a byte array, becomes CTGKM3252E.
				debug.trace("klmapi",
						CLASS_NAME,"importCertificate",
						"Error loading certificate data from file", ex);
				throw new KLMException("CTGKM3252E", ex);
			}

			if (shouldDisplaySecretTags) {
				debug.trace("klmapi",
						CLASS_NAME,"importCertificate",
						"Certificate to import: \n" + cert.toString());
			} else {
				debug.trace("klmapi",
						CLASS_NAME,"importCertificate",
						"Certificate to import: \n******");
			}

			try {

				debug.trace("klmapi",
						CLASS_NAME,"importCertificate",
						"search " + alias + " in key store " + keyStore);
				klmCert = APIUtil.getDataStore().lookupCertificateByAlias(alias, storeName);

			} catch (TklmDataStoreException ex) {
				throw ex;
			}

			if (klmCert != null) {

				if (shouldDisplaySecretTags) {
					debug
							.trace("klmapi",
									CLASS_NAME,
									"importCertificate",
									"Found a matched keystore certificate, update key material with imported data. Keystore entry: "
											+ klmCert);
				} else {
					debug
							.trace("klmapi",
									CLASS_NAME,
									"importCertificate",
									"Found a matched keystore certificate, update key material with imported data. Keystore entry: ******");
				}

				KLMKey[] klmKeyPair = null;

				// A stored entry with this alias that already has a serial number holds a finished
				// certificate, so importing over it is refused with CTGKM0540E.
				if (klmCert.getSerialNumber() != null) {

					debug.trace("klmapi", CLASS_NAME,
							"importCertificate", "Certificate with alias "
									+ alias + " already exists");

					throw new KLMException("CTGKM0540E", new Object[] {alias},
							null);

				}
				// checkMatchingCert throws unless the stored subject and the certificate's subject
				// agree under at least one of its comparisons.
				checkMatchingCert(klmCert, cert);
		
				debug.trace("klmapi", CLASS_NAME,
						"importCertificate", "Searching for asssociated keys");
	
				klmKeyPair = APIUtil.getDataStore().lookupKeyByAlias(alias,
							keyStore.getKeyStoreName());
				
				// With no keys under the alias nothing is updated, and the existing entry's UUID
				// is returned.
				if (klmKeyPair == null) {
					debug.trace("klmapi", CLASS_NAME,
							"importCertificate",
							"Keystore entry does not have a key pair!");
				} else {

					boolean verified = false;

		
					// At least one stored private key must form a pair with the certificate's
					// public key, otherwise CTGKM0584E.
					verified = verifyKeyCert(klmKeyPair, cert);

					if (!verified) {
						throw new KLMException("CTGKM0584E");
					}

					// The certificate's validity dates, converted to UTC, become the activation
					// and deactivation of both the certificate and its keys, and the keys are
					// marked no longer pending.
					Date startDate = TKLMUtil.formatDateToUTC(cert.getNotBefore());
					Date expirationDate = TKLMUtil.formatDateToUTC(cert.getNotAfter());

					KLMKey keyTemplate = new KLMKey();

				
					certTemplate.setActivationDate(startDate);
					keyTemplate.setActivationDate(startDate);

					certTemplate.setDeactivationDate(expirationDate);
					keyTemplate.setDeactivationDate(expirationDate);


					keyTemplate.setPending(false);

			


					// The stored version is copied so the update is made against the version read
					// from the database.
					certTemplate
							.setVersion(klmCert.getVersion());
	
					
					certTemplate
							.setSubjectName(cert.getSubjectX500Principal()
									.getName());
					certTemplate
							.setIssuerName(cert.getIssuerX500Principal()
									.getName());

					certTemplate.setSerialNumber(cert.getSerialNumber());

					// The certificate's hash value is a SHA-256 hash of the certificate's
					// signature bytes.
					byte[] hashData = crypto.calculateHashValue(
							cert.getSignature(), "SHA256");

					certTemplate.setHashValue(hashData);
					// Certificates imported for SPIKEClient or SSLClient usage start out not
					// trusted.
					if(applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName()) || applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName())){
						certTemplate.setTrusted(KLMCertificate.NOT_TRUSTED);
					}

					DataStoreLocal dataStore = APIUtil.getDataStore();

					KLMDeviceType devType = dataStore.lookupDeviceType(applicationName);

					if(devType == null)
					{
						throw new KLMException("CTGKM0520E", new Object[] {applicationName} );
					}
					// The entry is moved to the usage's device type under the same rules as an
					// explicit move; an instance id of -1 skips the check.
					if(devType.getInstanceId() != -1)
					{
						validateCertMove( user,  klmCert,  devType.getInstanceId());
					}
					int devTypeInt = devType.getInstanceId();
					certTemplate
					.setDeviceType(devTypeInt);

					certTemplate.setDigitalSignatureAlgorithm(cert.getSigAlgName());
			
					
					UsageMask um = TKLMUtil.computeUsageMask(cert);
					if (um != null) {
						certTemplate.setUsageMask(um);
					}

					try {
						byte[] encodedCert = cert.getEncoded();
						certTemplate.setCertificateLength(encodedCert.length);
						APIUtil.recordDigest(null, encodedCert, certTemplate,
								null, keyStore);

					} catch (CertificateEncodingException e) {
						debug.trace("klmapi", CLASS_NAME,
								"importCertificate", e);

						throw new KLMException(e);
					}

					TKLMUtil.setCertAlgAndLength(certTemplate, cert.getPublicKey());
					debug.trace("klmapi", CLASS_NAME,
							"importCertificate", "update certificate meta: "
									+ certTemplate);

					debug.trace("KLMLOCKS", CLASS_NAME,
							"importCertificate", "acquire locks");

					// The certificate update and each key update run under the backup/restore read
					// lock and the key/certificate write lock, released in reverse order in the
					// finally block.
					KLMLock.tryLocks(new KLMLock[] {
							KLMLock.backupRestoreReadLock,
							KLMLock.keyCertWriteLock });

					try {

						certTemplate.setCertificateMaterial(cert);

						APIUtil.getDataStore().updateCertificateMeta(klmCert.getUUID(), certTemplate);

						for (int i = 0; i < klmKeyPair.length; i++) {
							if (shouldDisplaySecretTags) {
								debug.trace("klmapi",
										CLASS_NAME,
										"importCertificate",
										"update key pair meta: " + " key uuid="
												+ klmKeyPair[i].getUUID()
												+ ", new meta data "
												+ keyTemplate);
							} else {

								debug.trace("klmapi",
										CLASS_NAME,
										"importCertificate",
										"update key pair meta: " + " key uuid="
												+ klmKeyPair[i].getUUID()
												+ ", new meta data ******");
							}
					

							keyTemplate.setVersion(klmKeyPair[i].getVersion());
							APIUtil.getDataStore().updateKeyMeta(
									klmKeyPair[i].getUUID(), keyTemplate);
						}
						debug.trace("KLMLOCKS",
								CLASS_NAME,
								"importCertificate",
								"certificate added for device type : " + dType.getName());
						
						// For SSLSERVER usage the certificate is also added to the agent
						// truststore of this host's instance; a host name that cannot be resolved
						// is only traced and the import still succeeds.
						if(dType.getName().equalsIgnoreCase("SSLSERVER"))
						{
							try
							{
								/* Adding SSL Server Self-Signed Certificate into Agent Trust Store */
								KMTMultiMasterInstance myInstance = dataStore.getInstanceForIpHostName( InetAddress.getLocalHost().getHostName());	
								debug.trace("klmapi", CLASS_NAME,
										"importCertificate",
										"Adding SSL certificate to Agent trust store.");	
								X509Certificate trustedCert = certTemplate.getCertificateMaterial();
								insertAgentTruststoreCertificate(myInstance.getInstanceId(), alias, trustedCert );
								debug.trace("klmapi", CLASS_NAME,
										"importCertificate",
										"Succefully added SSL certificate to Agent trust store.");
							}catch(UnknownHostException uhe)
							{
								debug.trace("klmapi", CLASS_NAME,
										"importCertificate",
										"Error resolving hostname.", uhe);
							}
						}
					} finally {

						debug.trace("KLMLOCKS", CLASS_NAME,
								"importCertificate", "release locks");

						KLMLock.unlock(new KLMLock[] {
								KLMLock.keyCertWriteLock,
								KLMLock.backupRestoreReadLock });
					}

				}

			} else {
				debug
						.trace("klmapi",
								CLASS_NAME,
								"importCertificate",
								"No matched keystore certificate, this is a new certificate to import");

				// New-entry path: the usage must be given and valid. SPIKE usages take their
				// metadata from the SPIKE templates, others from the defaults, and the key
				// template gets the z/OS key size adjustment first.
				if (applicationName == null) {
					throw new KLMException("CTGKM0514E");
				}

				KLMDeviceType devType = APIUtil
						.validateCertUsage(applicationName);

				KLMCertificateTemplate certTemp = null;
				KLMKeyTemplate keyTemplate = null;

				TemplateService templateService = ServiceFactory.getTemplateService();

				if (applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE
						.getDeviceTypeName())
						|| applicationName
								.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient
										.getDeviceTypeName())) {
					
					certTemp = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_SPIKE");
					keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_KEY_METADATA_SPIKE");

				} else {
					certTemp = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
					keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");
				}

					boolean useCCA = checkCCAFlag();
					modifyKeyTemplateForZOS(certAddress, keyTemplate, useCCA);

					Date currentDate = TKLMUtil.formatDateToUTC(new Date());
					
					
					// Both objects get the current UTC time as creation date and the certificate's
					// notBefore and notAfter as their validity dates.
					klmCert = APIUtil.fillInWithCertTemplate(certTemp, currentDate, cert.getNotBefore(), cert.getNotAfter());
					
					KLMKey klmPubKey = APIUtil.fillInWithKeyTemplate(keyTemplate, currentDate, cert.getNotBefore(), cert.getNotAfter());
					
					klmCert.setAlias(alias);
					klmPubKey.setAlias(alias);
					
					klmCert.setKeyStoreUuid(keyStore.getKeyStoreUuid());
					klmPubKey.setKeyStoreUuid(keyStore.getKeyStoreUuid());
					
					klmCert.setDeactivationDate(cert.getNotAfter());
				
					klmCert.setIssuerName(cert.getIssuerX500Principal()
							.getName());
					klmCert.setSubjectName(cert.getSubjectX500Principal()
							.getName());

					klmCert.setKeyStoreName(keyStore.getKeyStoreName());
					klmCert.setDeviceType(devType.getInstanceId());

					klmPubKey.setKeyStoreName(keyStore.getKeyStoreName());
					klmPubKey.setDeviceType(devType.getInstanceId());

					

					// The public key's hash value is computed from the key itself, while the
					// certificate's is a SHA-256 hash of its signature.
					byte[] hashData = crypto.calculateHashValue(
							cert.getSignature(), "SHA256");
					klmCert.setHashValue(hashData);
					klmPubKey.setHashValue(crypto.calculateHashValue(cert.getPublicKey()));
					
					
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
						klmCert.setCertificateLength(encodedCert.length);
					}
					catch (CertificateEncodingException e) 
					{
						debug.trace("klmapi", CLASS_NAME,	"importCertificate", e);
						throw new KLMException(e);
					}
					
					klmPubKey.setType(ObjectType.ObjectTypes.PUBLIC_KEY.name());
					// The JCA name EC is stored as ECDSA for both the key and the certificate;
					// other algorithm names are kept as reported by the key.
					String tempAlg = cert.getPublicKey().getAlgorithm();
					if ("EC".equals(tempAlg)) {
						tempAlg = "ECDSA";
					}
					klmPubKey.setAlgorithm(tempAlg);
			
					klmCert.setAlgorithm(tempAlg); 
					PublicKey pubKey = cert.getPublicKey();
					klmPubKey.setKeyMaterial(pubKey);				
					klmPubKey.setKeyFormat(KeyFormat.X509);
					
					APIUtil.recordDigest(pubKey, null, klmPubKey, null, keyStore);		
					APIUtil.recordDigest(null, encodedCert, klmCert, null, keyStore);
					
					// Only the public key is linked, since an imported certificate brings no
					// private key; linkObjects gives both objects UUIDs before the store call.
					linkObjects(klmCert, null, klmPubKey);

					// Key length depends on the key type: the RSA modulus bit length, for example
					// 2048, the bit length of the DSA public value Y, or the EC field size, for
					// example 521. Other key types keep the length from the template.
					if (pubKey instanceof RSAKey) {
						BigInteger bits = ((RSAKey) pubKey).getModulus();
						int bitLen = bits.bitLength();
						debug.trace("klmapi", CLASS_NAME,
								"importCertificate",
								"Is RSA public key, bit len=" + bitLen);
						klmPubKey.setLength(bitLen);
						klmCert.setLength(bitLen);
					} else if (pubKey instanceof DSAKey) {
						BigInteger bits = ((DSAPublicKey) pubKey).getY();
						int bitLen = bits.bitLength();
						debug.trace("klmapi", CLASS_NAME,
								"importCertificate",
								"Is DSA public key, bit len=" + bitLen);
						klmPubKey.setLength(bitLen);
						klmCert.setLength(bitLen);

					} else if (pubKey instanceof ECPublicKey) {
						int keysize = ((ECPublicKey) pubKey).getParams()
								.getCurve().getField().getFieldSize();
						debug
								.trace("klmapi", CLASS_NAME,
										"importCertificate",
										"Is EC public key, bit len=" + keysize);

						klmPubKey.setLength(keysize);
						klmCert.setLength(keysize);
					}

					DataStoreLocal dataStore = APIUtil.getDataStore();

					if(devType == null)
					{
						throw new KLMException("CTGKM0520E", new Object[] {applicationName} );
					}
					
					int devTypeInt = devType.getInstanceId();

					klmCert.setDeviceType(devTypeInt);
					if ((applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE
							.getDeviceTypeName()) || applicationName
							.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient
									.getDeviceTypeName()))
							&& !cert.getPublicKey().getAlgorithm()
									.startsWith("EC")) {
						throw new InvalidAlgorithmTypeException(
								new Object[] { applicationName });
					}
	
					debug.trace("klmapi", CLASS_NAME,
							"importCertificate",
							"create certificate meta data: " + klmCert);
				
					if(applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName()) || applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName()))
						klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
					
					debug.trace("klmapi", CLASS_NAME,
							"importCertificate",
							"create certificate meta data: " + klmCert);
					
					debug.trace("KLMLOCKS", CLASS_NAME,
							"importCertificate", "acquire locks");
					debug
					.trace("KLMLOCKS",
							CLASS_NAME,
							"importCertificate",
							"certificate added for device type : " + dType.getName());
					KLMLock.tryLocks(new KLMLock[] {
					KLMLock.backupRestoreReadLock,
					KLMLock.keyCertWriteLock });
				
					try {
						APIUtil.getKMIPDataStore()
							.createCertificate(klmCert, null, klmPubKey);
				
						debug
						.trace("KLMLOCKS",
								CLASS_NAME,
								"importCertificate",
								"certificate added for device type : " + dType.getName());
						//Adding SSL Server Default Certificate into the agent trust store
						if(dType.getName().equalsIgnoreCase("SSLSERVER"))
						{
							try
							{
								KMTMultiMasterInstance myInstance = dataStore.getInstanceForIpHostName( InetAddress.getLocalHost().getHostName());	
								debug.trace("klmapi", CLASS_NAME,
										"importCertificate",
										"Adding SSL certificate to Agent trust store.");	
								X509Certificate trustedCert = klmCert.getCertificateMaterial();
								insertAgentTruststoreCertificate(myInstance.getInstanceId(), alias, trustedCert );
								debug.trace("klmapi", CLASS_NAME,
										"importCertificate",
										"Succefully added SSL certificate to Agent trust store.");
							}catch(UnknownHostException uhe)
							{
								debug.trace("klmapi", CLASS_NAME,
										"importCertificate",
										"Error resolving hostname.", uhe);
							}						
						}
				
					} catch (DuplicateKeyException ex) {
						// A duplicate key from the store means the alias is already taken; it is
						// audited as addKeyStoreEntry with the alias and keystore name and
						// reported as CTGKM0592E.
						debug.trace("klmapi", CLASS_NAME,
								"importCertificate", ex);

						String sname = keyStore.getKeyStoreLocation();
						if (sname == null)
							sname = keyStore.getKeyStoreName();
						auditFailure("addKeyStoreEntry", pr2
								.getString("alias")
								+ ":" + alias, storeName, ex
								.getLocalizedMessage());

						throw new KLMException("CTGKM0592E",
								new Object[] { alias });
					} finally {
						debug.trace("KLMLOCKS", CLASS_NAME,
								"importCertificate", "release locks");

						KLMLock.unlock(new KLMLock[] {
								KLMLock.keyCertWriteLock,
								KLMLock.backupRestoreReadLock });
					}

					KLMCertificate klmCertResult = null;
					// The entry is reloaded by alias so the UUID returned is the one read back
					// from storage.
					klmCertResult = APIUtil.getDataStore().lookupCertificateByAlias(alias, storeName);
					klmCert = klmCertResult;
			}

			if (klmCert == null) {
				return null;
			}

			debug
					.trace("klmapi", CLASS_NAME,
							"importCertificate",
							"successfully imported certificate, uuid="
									+ klmCert.getUUID());

			return klmCert.getUUID();

		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME,
					"importCertificate", "Exception: " + e.getMessage(), e);
			throw e;
		} finally {
			debug
					.exit("klmapi", CLASS_NAME,
							"importCertificate");
		}
	}
	
	/**
	 * Reads a certificate file, checks that its encoding matches the declared format, parses it
	 * with the keystore's provider and stores it like the X.509 overload: completing an entry with
	 * the same alias that has no serial number yet, or creating a new certificate and public key.
	 * Success and failure are both audited as addKeyStoreEntry with the file name.
	 */
	@Override
	public String importCertificate(KLMUserSession user, String certFile, 
									String fileFormat, 
									KLMCertificate certTemplate,
									KLMKeyStore certAddress, String applicationName) 
	throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "importCertificate");

		String keyStoreDB = "";

		// Permission is checked before any argument is validated, so argument errors are reported
		// only to callers allowed to import for this usage.
		KLMDeviceType dType = APIUtil.validateCertUsage(applicationName); 
		KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
        authService.checkPermission(user, KLMOperation.Certificate_Import, dtypeObj);
		try {
			if (certAddress == null) {
				throw new KLMException ("CTGKM0523E");          
			}
			keyStoreDB = certAddress.getKeyStoreName();
			if ( keyStoreDB == null ) {
				keyStoreDB = certAddress.getKeyStoreUuid();
			}
			if (keyStoreDB == null) {
				throw new KLMException ("CTGKM0523E");          
			}
			if (certFile == null ) {
				throw new KLMException ("CTGKM0526E");          
			}
			if (certTemplate == null ) {
				throw new KLMException ("CTGKM0522E");          
			}
			
			String alias = certTemplate.getAlias();
			if ( alias == null ) {
				throw new KLMException ("CTGKM0515E");          
			}  
			
			alias=alias.trim();

			validateAliasSlashAndSingleQuote(alias);
			
			KLMKeyStore keyStore = APIUtil.getKeyStore(APIUtil.getDataStore(), certAddress);
			
			String storeName = keyStore.getKeyStoreName();
			
			X509Certificate cert = null;
			KLMCertificate klmCert = null;
			KLMKey klmKey = null;
			
			// The path is made absolute before opening; the file is opened a second time when it
			// does not hold Base64 data.
			certFile = APIUtil.getFileAbsolutePath(certFile);
			
                        
			if ( shouldDisplaySecretTags ) {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "Import file absolute path is " + certFile);
			} else {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "Import file absolute path is ******");
			}
			
			InputStream is = null;
			boolean isBase64 = false;
			boolean isDer = false;
			InputStream base64is = null;
                        
			try {
				is = new FileInputStream(certFile);
		        // getBase64Data gives a stream to read instead when the file holds Base64 data, or
		        // null otherwise. The first stream is closed either way, and a null result reopens
		        // the file to read it raw.
		        base64is = APIUtil.getBase64Data(is);
		        is.close();
		        
		        if ( base64is != null ) {
		        	isBase64 = true;
		        	is = base64is;
		        } else {
		        	is = new FileInputStream(certFile);
		        }
		        
			} catch (IOException ex) {
				try {
					if ( is != null ) {
						is.close();
					}
				} catch (IOException e) {					
				}
				throw new KLMException ("CTGKM0543E", new Object[]{ex.getLocalizedMessage()}, ex);				
			}
			 

			debug.trace("klmapi", CLASS_NAME, "importCertificate", "actual file format is " + (isBase64?"Base64":(isDer?"DER":"PEM")) + ", specified file format is "
							+ fileFormat);

			// A declared format must be Base64, Der or Pem, in any case. Base64 data may be
			// declared as Base64 or Pem, and anything else only as Der. Example: a binary file
			// declared Pem fails with CTGKM0542E. A null format skips both checks.
			if ( fileFormat != null ) {
				if (! (fileFormat.equalsIgnoreCase("Base64") || fileFormat.equalsIgnoreCase("Der") || fileFormat.equalsIgnoreCase("Pem")) ) {
					throw new KLMException ("CTGKM0521E", new Object[]{fileFormat});
				}
				
				if ( (isBase64 && !(fileFormat.equalsIgnoreCase("Base64") || fileFormat.equalsIgnoreCase("Pem"))) 
					 ||
					 (!isBase64 && !fileFormat.equalsIgnoreCase("Der") )
				   ) {
					throw new KLMException ("CTGKM0542E", new Object[]{fileFormat});
				}
			}
			
			CertificateFactory cf = null;
			Crypto crypto = new Crypto(keyStore);
			String providerName = crypto.getProviderName();

			// read the certificate from input stream
			String deviceWWNinHEX=null;
			String certSANinHEX=null;
			try {
			    // The certificate factory comes from the provider of the target keystore's Crypto
			    // object, so parsing uses the same provider as the keystore.
			    cf = CertificateFactory.getInstance("X.509", providerName ); 
			    cert = (X509Certificate) cf.generateCertificate(is);

			    //Check that the certificate public key has EC type when SPIKE server or client is selected for 
			    //importing the certificate.
			    if ( (applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName()))
			    		|| (applicationName.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName()))) {
			    		if ( !cert.getPublicKey().getAlgorithm().startsWith("EC") ) {
			    			throw new InvalidAlgorithmTypeException(new Object[]{applicationName});
			    		} else {
			    			int keysize = ((ECPublicKey)cert.getPublicKey()).getParams().getCurve().getField().getFieldSize();
			    			if(521 != keysize)
							{
			    				throw new KLMException (pr.getFormattedString("CTGKM0256E",new Object[]{keysize}));			    			
							}
			    		}
			    	}
		    	//DS8K/3592 where only RSA is supported
		    	else if ( (dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.DS8K.ordinal())
		    			|| (dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.TS3592.ordinal()))  {
			    		debug.trace("klmapi", CLASS_NAME, "importCertificate", "The usage is one of ds8k or 3592 families, certificate algorithm is "+ cert.getPublicKey().getAlgorithm());
		    			if ( !cert.getPublicKey().getAlgorithm().equalsIgnoreCase("RSA") ) {
		    				throw new KLMException("CTGKM0252E", new Object[]{dType.getName()});
		    			} 
		    	}
			    else if(dType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal())
			    {
			    	Collection<?> names=cert.getSubjectAlternativeNames();
        			if (names == null) {
        				throw new KLMException ("CTGKM3252E");
        			}
        			
        			List alternateNames=(List)cert.getSubjectAlternativeNames().iterator().next();   		        			
        			byte[] sanInBytes = (byte[])alternateNames.get(1);
        			
        		 	certSANinHEX=TKLMUtil.byteArrayToHexString(sanInBytes);	
        		 	
        		 	debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate", "SAN for P2P type device group is : "+certSANinHEX);            		            		
        		 	
        		 	String[] sanBreakup=certSANinHEX.split("0C17");
        		 	
        		 	if(sanBreakup.length<2)
        		 	{
        		 		debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate", "Certificate doesn't have valid Subject Alternative Name");
        		 		throw new KLMException("CTGKM3252E");
        		 	}
        		 	wwnInHex=sanBreakup[1];           		 	
        		 	debug.trace("klmapi", CLASS_NAME, "getSubjectAlternativeNameFromCertificate", "WWN for P2P type device group is : "+wwnInHex);
			    }
			} catch (InvalidAlgorithmTypeException e) {
			    	debug.trace("klmapi", CLASS_NAME, "importCertificate", "Error:Wrong algorith type for SPIKE server/client", e);
			    	throw e;
			} catch (KLMException ex) {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", ex);
				throw ex;
			} catch (Exception ex) {
			    // Parse errors are reported as CTGKM0542E with the detected encoding, Base64 or
			    // DER / PEM, as token.
			    debug.trace("klmapi", CLASS_NAME, "importCertificate", "Error loading certificate data from file", ex);
			    if(isBase64){
			    	throw new KLMException("CTGKM0542E", new Object[]{"Base64"}, ex); 
			    }else{
			    	throw new KLMException("CTGKM0542E", new Object[]{"DER / PEM"}, ex);
			    }			        	
			}

			// we are good - we imported a cert file, now add it to data base
			if ( shouldDisplaySecretTags ) {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "Certificate to import: \n" + cert.toString());
			} else {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "Certificate to import: \n******");
			}
			
			try {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "search " + alias + " in key store " + keyStore );
				
				// A data-store failure during the alias lookup is rethrown unchanged and audited
				// by the outer handler.
				klmCert = APIUtil.getDataStore().lookupCertificateByAlias(alias, storeName);

			} catch (TklmDataStoreException ex) {

				throw ex;
			}

			if (klmCert != null ) {
				if ( shouldDisplaySecretTags ) {
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Found a matched keystore certificate, update key material with imported data. Keystore entry: " + klmCert);
				} else {
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Found a matched keystore certificate, update key material with imported data. Keystore entry: ******");
				}
				KLMKey[] klmKeyPair = null;
				
				// the entry with this alias already holds a certificate
				if (klmCert.getSerialNumber() != null ) {
					// exsiting cert
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Certificate with alias " + alias + " already exists");
					throw new KLMException("CTGKM0540E", new Object[]{alias}, null);					
				}
				
				
				// check and make sure we are overwriting data with same cert to begin with
				checkMatchingCert(klmCert, cert);
	                
			   debug.trace("klmapi", CLASS_NAME, "importCertificate", "Searching for asssociated keys");

	            klmKeyPair = APIUtil.getDataStore().lookupKeyByAlias(alias,
	                        keyStore.getKeyStoreName());

	            if ( klmKeyPair == null) {
	                debug.trace("klmapi", CLASS_NAME, "importCertificate", "Keystore entry does not have a key pair!");
	            } else {
	                // make sure the key pair matches the imported certificate
	                if (! verifyKeyCert( (KLMKey[]) klmKeyPair, cert)) {
	                	throw new KLMException("CTGKM0584E");
	                }
					
					// set the activation/deactivation time of the cert and the key based on the imported cert
					Date startDate = TKLMUtil.formatDateToUTC(cert.getNotBefore());
					Date expirationDate = TKLMUtil.formatDateToUTC(cert.getNotAfter());
					
					KLMKey keyTemplate = new KLMKey();
					certTemplate.setActivationDate( startDate );
					keyTemplate.setActivationDate( startDate );
					
					certTemplate.setDeactivationDate( expirationDate );
					keyTemplate.setDeactivationDate( expirationDate);
					keyTemplate.setPending(false);
					
					// fill in version from klmCert in DB to make sure we have the correct version for update db
					certTemplate.setVersion(klmCert.getVersion());
					// fill in other information from imported certificate
					certTemplate.setSubjectName(cert.getSubjectX500Principal().getName());
					certTemplate.setIssuerName(cert.getIssuerX500Principal().getName());
					certTemplate.setSerialNumber(cert.getSerialNumber());
					
				    // create sha-256 hash of the certificate signature
					byte[] hashData = crypto.calculateHashValue(cert.getSignature(), "SHA256");
					certTemplate.setHashValue(hashData);
				
					if ( applicationName.equalsIgnoreCase( KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())
						|| applicationName.equalsIgnoreCase( KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName())) {						
						certTemplate.setTrusted(KLMCertificate.NOT_TRUSTED);
					}
					
					DataStoreLocal dataStore = APIUtil.getDataStore();
					
					// look up the device type by the application name
					KLMDeviceType devType = dataStore.lookupDeviceType(applicationName);
					
					// The usage's device type must exist, else CTGKM0520E; it becomes the
					// certificate's device type after the move check.
					if ( devType == null ) {
						throw new KLMException("CTGKM0520E", new Object[]{applicationName});
					} 
					
					if (devType.getInstanceId() != -1 ) {
						validateCertMove( user, klmCert, devType.getInstanceId() );
					}

					int devTypeInt = devType.getInstanceId();
					certTemplate.setDeviceType(devTypeInt);
					certTemplate.setDigitalSignatureAlgorithm(cert.getSigAlgName());

					UsageMask um = TKLMUtil.computeUsageMask(cert);
					if ( um != null ) {
						certTemplate.setUsageMask(um);
					}
					
					try {
						byte[]	encodedCert = cert.getEncoded();
						certTemplate.setCertificateLength(encodedCert.length);
						APIUtil.recordDigest(null, encodedCert, certTemplate, null, keyStore);
					} catch (CertificateEncodingException e) {
						debug.trace("klmapi", CLASS_NAME, "importCertificate", e);
						throw new KLMException (e);
					}

					TKLMUtil.setCertAlgAndLength(certTemplate, cert.getPublicKey());
					
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "update certificate meta: " + certTemplate);
		
		            debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "acquire locks");

		    		KLMLock.tryLocks( new KLMLock[]{KLMLock.backupRestoreReadLock, KLMLock.keyCertWriteLock});
		    		
		    		try {					
		    			certTemplate.setCertificateMaterial(cert);
		    							    			
						APIUtil.getDataStore().updateCertificateMeta(klmCert.getUUID(), certTemplate);
						
						// Each key update carries that key's own stored version and the shared
						// validity dates from the template.
						for (int i = 0; i < klmKeyPair.length; i++) {
							
							if ( shouldDisplaySecretTags ) {
								debug.trace("klmapi", CLASS_NAME, "importCertificate", "update key pair meta:  key uuid=" + klmKeyPair[i].getUUID() + ", new meta data " + keyTemplate);
							} else {
								debug.trace("klmapi", CLASS_NAME, "importCertificate", "update key pair meta:  key uuid=" + klmKeyPair[i].getUUID() + ", new meta data ******");
							}
							
							keyTemplate.setVersion( klmKeyPair[i].getVersion() );
							APIUtil.getDataStore().updateKeyMeta(klmKeyPair[i].getUUID(), keyTemplate);
						}
		    			
						debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "certificate added for device type : " + dType.getName());
						
						if(dType.getName().equalsIgnoreCase("SSLSERVER")){    		        	    					
				    		try{       		    			
				    			KMTMultiMasterInstance myInstance = dataStore.getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());        			
				        		debug.trace("klmapi", CLASS_NAME, "importCertificate",
				                    "Adding SSL certificate to Agent trust store.");
				        		
				        		X509Certificate trustedCert = certTemplate.getCertificateMaterial();
				        		insertAgentTruststoreCertificate( myInstance.getInstanceId(), alias, trustedCert);
				        		
				        		debug.trace("klmapi", CLASS_NAME, "importCertificate",
				                    "Succefully added SSL certificate to Agent trust store.");
				        	}catch(UnknownHostException uhe){
				        		debug.trace("klmapi", CLASS_NAME, "importCertificate",
			                    "Error resolving hostname.", uhe);
				        	} 					
						}
					}
					finally {
						debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "release locks");

							KLMLock.unlock( new KLMLock[]{KLMLock.keyCertWriteLock,KLMLock.backupRestoreReadLock} );
					}
				}
			} else {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "No matched keystore certificate, this is a new certificate to import");
				
				if ( applicationName == null) {
					throw new KLMException ("CTGKM0514E");          
				}
	
				KLMDeviceType devType = APIUtil.validateCertUsage( applicationName);
				
				KLMCertificateTemplate certTemp = null;
				KLMKeyTemplate keyTemplate = null;
				
					TemplateService templateService = ServiceFactory.getTemplateService();
					
				if ( applicationName.equalsIgnoreCase( KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName())
						|| applicationName.equalsIgnoreCase( KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
						certTemp = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_SPIKE");
						keyTemplate = (KLMKeyTemplate) templateService.getTemplate("KLM_KEY_METADATA_SPIKE");
						
				} else {					
					certTemp = (KLMCertificateTemplate) 
						templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
					keyTemplate = (KLMKeyTemplate) 
						templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");
				}
				
				// The hardware protection flag is reread from the configuration file here and only
				// affects the z/OS key size adjustment.
				boolean useCCA = checkCCAFlag();
				
				// modify the template to match z/OS
				modifyKeyTemplateForZOS(certAddress, keyTemplate, useCCA);

				Date currentDate = TKLMUtil.formatDateToUTC(new Date() );
				
				// now fill in template data from cert
				klmCert = APIUtil.fillInWithCertTemplate(certTemp, currentDate, cert.getNotBefore(), cert.getNotAfter());
				KLMKey klmPubKey = APIUtil.fillInWithKeyTemplate(keyTemplate, currentDate, cert.getNotBefore(), cert.getNotAfter());
				
				klmCert.setAlias(alias);
				klmPubKey.setAlias(alias);
				
				klmCert.setKeyStoreUuid(keyStore.getKeyStoreUuid());
				klmPubKey.setKeyStoreUuid(keyStore.getKeyStoreUuid());
				klmCert.setDeactivationDate( cert.getNotAfter() );
				
				klmCert.setIssuerName(cert.getIssuerX500Principal().getName());
				klmCert.setSubjectName(cert.getSubjectX500Principal().getName());
				klmCert.setKeyStoreName(keyStore.getKeyStoreName());
				klmCert.setDeviceType(devType.getInstanceId());
				
				klmPubKey.setKeyStoreName(keyStore.getKeyStoreName());
				klmPubKey.setDeviceType(devType.getInstanceId());
			                
				byte[] hashData = crypto.calculateHashValue(cert.getSignature(), "SHA256");
			    klmCert.setHashValue(hashData);
			    klmPubKey.setHashValue(crypto.calculateHashValue(cert.getPublicKey()));

				klmCert.setSerialNumber(cert.getSerialNumber());
				klmCert.setCertificateMaterial(cert);

				klmCert.setDigitalSignatureAlgorithm(cert.getSigAlgName());
				
				UsageMask um = TKLMUtil.computeUsageMask(cert);
				if ( um != null ) {
					klmCert.setUsageMask(um);
				}

				byte[] encodedCert = null;
				try {
					encodedCert = cert.getEncoded();
					klmCert.setCertificateLength(encodedCert.length);					
				} catch (CertificateEncodingException e) {
					debug.trace("klmapi", CLASS_NAME, "importCertificate", e);
					throw new KLMException (e);
				}
				
				// now fill in key props with what's derived from the cert

				klmPubKey.setType(ObjectType.ObjectTypes.PUBLIC_KEY.name());
                String tempAlg = cert.getPublicKey().getAlgorithm(); 
                
                if("EC".equals(tempAlg)){
                	tempAlg="ECDSA";
                }
                                
				klmPubKey.setAlgorithm(tempAlg);
				
				klmCert.setAlgorithm(tempAlg);				
				
				PublicKey pubKey = cert.getPublicKey();
				klmPubKey.setKeyMaterial(pubKey);
				klmPubKey.setKeyFormat(KeyFormat.X509);
				APIUtil.recordDigest(pubKey, null, klmPubKey, null, keyStore);
				
				APIUtil.recordDigest(null, encodedCert, klmCert, null, keyStore);
				
				linkObjects(klmCert, null, klmPubKey);
				
				// bitLen stays 0 for an EC key, whose branch uses the field size instead.
				int bitLen = 0;
				if ( pubKey instanceof RSAKey ) {
					BigInteger bits = ((RSAKey)pubKey).getModulus();
					bitLen = bits.bitLength();
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Is RSA public key, bit len=" + bitLen);
														
					klmPubKey.setLength(bitLen);
					klmCert.setLength(bitLen);
				} else if ( pubKey instanceof DSAKey ) {
					BigInteger bits = ((DSAPublicKey)pubKey).getY();
					bitLen = bits.bitLength();
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Is DSA public key, bit len=" + bitLen);
					
					klmPubKey.setLength(bitLen);
					klmCert.setLength(bitLen);
				} else if ( pubKey instanceof ECPublicKey) {
					int keysize = ((ECPublicKey)pubKey).getParams().getCurve().getField().getFieldSize();
					debug.trace("klmapi", CLASS_NAME, "importCertificate", "Is EC public key, bit len=" + keysize);
					
					klmPubKey.setLength(keysize);
	                klmCert.setLength(keysize);
				}
				
				DataStoreLocal dataStore = APIUtil.getDataStore();
				
				if ( devType == null ) {
					throw new KLMException("CTGKM0520E", new Object[]{applicationName});
				} 
				
				int devTypeInt = devType.getInstanceId();
				klmCert.setDeviceType(devTypeInt);

				if (  (applicationName.equalsIgnoreCase( KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName())
						|| applicationName.equalsIgnoreCase( KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName()))  
			  	   && (!cert.getPublicKey().getAlgorithm().startsWith("EC") )) {
					// only EC keys are allowed for SPIKE server and client.
					throw new InvalidAlgorithmTypeException(new Object[]{applicationName});
				}
				
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "create certificate meta data: " + klmCert);
				if ( applicationName.equalsIgnoreCase( KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName() )
						|| applicationName.equalsIgnoreCase( KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())) 
				{					
					klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);					
				}
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "create certificate meta data: " + klmCert);
				
				debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "acquire locks");
				debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "certificate added for device type : " + dType.getName());
				
				KLMLock.tryLocks( new KLMLock[]{KLMLock.backupRestoreReadLock, KLMLock.keyCertWriteLock});
				try {
					APIUtil.getKMIPDataStore().createCertificate(klmCert, null, klmPubKey);
					debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "certificate added for device type : " + dType.getName());
					
					if(dType.getName().equalsIgnoreCase("SSLSERVER")){		    			
		    			
		    			try{       		    			
		        			KMTMultiMasterInstance myInstance = dataStore.getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());        			
		        			
			        		debug.trace("klmapi", CLASS_NAME, "importCertificate",
			                    "Adding SSL certificate to Agent trust store.");
			        		
			        		X509Certificate trustedCert = klmCert.getCertificateMaterial();
			        		insertAgentTruststoreCertificate( myInstance.getInstanceId(), alias, trustedCert);
			        		
			        		debug.trace("klmapi", CLASS_NAME, "importCertificate",
			                    "Succefully added SSL certificate to Agent trust store.");
			        	}catch(UnknownHostException uhe){
			        		debug.trace("klmapi", CLASS_NAME, "importCertificate",
		                    "Error resolving hostname.", uhe);
			        	} 					
					}				
				}catch (DuplicateKeyException ex) {
					debug.trace("klmapi", CLASS_NAME, "importCertificate", ex);

					String sname = keyStore.getKeyStoreLocation();
					if ( sname == null ) {
						sname = keyStore.getKeyStoreName();
					}
					
					auditFailure("addKeyStoreEntry", pr2.getString("alias") + ":" + alias, storeName , ex.getLocalizedMessage());
					throw new KLMException("CTGKM0592E", new Object[]{alias});
				} finally {
					debug.trace("KLMLOCKS", CLASS_NAME, "importCertificate", "release locks");
					KLMLock.unlock(new KLMLock[]{KLMLock.keyCertWriteLock,KLMLock.backupRestoreReadLock});
				}
				
				KLMCertificate klmCertResult = null;
				
				klmCertResult = APIUtil.getDataStore().lookupCertificateByAlias(alias, storeName);
				klmCert = klmCertResult; // reload the stored entry to get its UUID
			}
						
			// Reached only when every step succeeded; the audit names the source file, the
			// keystore name or UUID and the alias in the message text.
			auditSuccess("addKeyStoreEntry", 
					certFile, keyStoreDB,  pr.getString("CTGKM0504I") + alias );
			
			if ( shouldDisplaySecretTags ) {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "create certificate entry in database: " + klmCert);
			} else {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "create certificate entry in database: ******");
			}

			if ( klmCert != null ) {
				debug.trace("klmapi", CLASS_NAME, "importCertificate", "successfully imported certificate, uuid=" + klmCert.getUUID());
			} else {
				// If the reload by alias finds nothing, null is returned, after the success audit
				// has already been written.
				return null;
			}
			
			return klmCert.getUUID();
		} catch (KLMException e) {
			// Every KLMException, including those from the argument checks, is audited as a failed
			// addKeyStoreEntry with the file name before being rethrown.
			debug.trace("klmapi", CLASS_NAME, "importCertificate", "Exception: " + e.getMessage(), e);
			auditFailure("addKeyStoreEntry", certFile, keyStoreDB , e.getLocalizedMessage());
			throw e;
		} finally {
			debug.exit("klmapi", CLASS_NAME, "importCertificate");
		}
	}	

	

	// Registers an X.509 certificate: validates the input and attributes, checks a linked
	// public key against the certificate's key, builds the certificate record and stores it.
	@Override
	public KLMCertificate registerCert(KLMUserSession context , X509Certificate x509Cert, Attribute[] attributes, Name[] names, KLMKeyStore keyStore, String group ,ArrayList<Attribute> serverSuppliedAttrs) throws KLMException {

		final String METHOD_NAME = "registerCert";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME,
					(Object[])attributes);

		KMIPDataStoreLocal kmipStore = APIUtil.getKMIPDataStore();

		String alias = null;
		KLMDeviceType deviceType = null;
		KLMCertificate registeredObject = null;
		KLMCertificate klmCert = null;
		
		// A missing certificate or device group is audited as a failed addKeyStoreEntry, naming
		// the keystore, before it is thrown.
		if ( x509Cert == null ) {
			KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}

		if ( group == null ) {
			KLMException ex = new KLMException("CTGKM0514E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}
		
		deviceType = APIUtil.validateSecretKeyUsage(group);


		// Names and attributes are merged into one set of attribute names and one attribute list;
		// the names are checked against what a KMIP register of a certificate allows.
		APIUtil.SetAndList givenStuff = util.combineTemplatesAttrs( names,
			attributes);

		TreeSet<String> givenAttrs = givenStuff.getTreeSet();
		TreeSet<String> allowedAttrs = AttributeChecker.getAllowedAttributesList(
			OperationType.REGISTER.ordinal(),
			ObjectType.ObjectTypes.CERTIFICATE.ordinal()
		);

		KmipApiUtil.checkAllowedAttributes(
			allowedAttrs,
			givenAttrs,
			ObjectType.ObjectTypes.CERTIFICATE.ordinal(),
			context
		);

		// FreshSimulation must always be set for register
		if (!givenAttrs.contains(Attribute.Types.FRESH_SIMULATION.getName())) {
			givenStuff.getList().add(new FreshSimulation(true));
			givenStuff.getSet().add(Attribute.Types.FRESH_SIMULATION.getName());
		}

		// processKmipObject turns the attribute list into a KMIPObject; its activation date is
		// validated before names and object groups are checked for reserved characters.
		KMIPObject kmipObject = KmipApiUtil.processKmipObject(
			ObjectType.ObjectTypes.CERTIFICATE.ordinal(),
			givenStuff.getList().toArray(new Attribute[0])
		);

		if (shouldDisplaySecretTags) {
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
					"starting object" + kmipObject);
		} else {
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
					"starting object ******");
		
		}

		KmipApiUtil.setValidatedActivationDate(kmipObject);

		Attribute name = kmipObject.getNames();
		KmipApiUtil.validateReservedChars(name);

		Attribute objectGroup = kmipObject.getObjectGroups();
		KmipApiUtil.validateReservedChars(objectGroup);
		

		// Only the last PUBLIC_KEY link is kept if there are several.
		String existingPubUUID = null;
		Link links = kmipObject.getLink();
	  if (links != null) {
			Iterator<IndexedAttributeValue> iter = links.getIterator();
		  while (iter.hasNext()) {
		  	Link.LinkValue lv = (Link.LinkValue) iter.next().getAVI();
		  	if (lv.getLinkType() == LinkType.PUBLIC_KEY) {
		  	  debug.trace("klmapi", CLASS_NAME, "registerCert", "link to the public key");
		  		existingPubUUID = lv.getUuidString();
		  	}
		  }
		}
		
			PublicKey publicKey = x509Cert.getPublicKey();
			if (publicKey == null) {
				debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "public key is null.");
			}else {
				
			  // The linked public key is read as the server subject through runAsSpecified, with
			  // the caller's session still passed to getKeyWithKeyMaterial.
			  if(existingPubUUID != null){
			  	KLMKey linkPublicKey = null;

					final String existingPubUUIDTmp = existingPubUUID;
				  final KLMUserSession usr = context;
			 			try {
  						Subject serverSubject = ContextManagerFactory.getInstance().getServerSubject();
		 					KeyOperationService keyOpSrv = ServiceFactory.getKeyOperationService();
		  				linkPublicKey = (KLMKey) ContextManagerFactory.getInstance().runAsSpecified(serverSubject,
		    			new PrivilegedExceptionAction<KMIPObject>() {
                  @Override
                  public KMIPObject run() throws Exception {
		    				try {
									return keyOpSrv.getKeyWithKeyMaterial(usr, existingPubUUIDTmp);
		    				} catch (Exception e) {
		      				debug.trace("klmapi", CLASS_NAME, "registerCert", e);
		      				throw e;
		    				}
		  				}
						});
						  
					} catch (PrivilegedActionException e) {
						e.printStackTrace();
						// A KLMException thrown inside the action is unwrapped and rethrown as is;
						// any other failure becomes a KLMException with no message id.
						if (e.getException() instanceof KLMException) {
							throw (KLMException) e.getException();
						}
						throw new KLMException();
					} catch (WSSecurityException e) {
						e.printStackTrace();
						throw new KLMException();
					}
			   if (linkPublicKey == null) {
			     debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "no link public key exist.");
			   }else{
				  byte[] key = linkPublicKey.getKeyMaterial().getEncoded();
				  byte[] key1 = publicKey.getEncoded();
				  // The two keys match when their encoded forms are equal byte for byte; a
				  // mismatch throws a KLMException with no message id. A linked key that is not
				  // found is only traced.
				  if(!Arrays.equals(key, key1)){
			          debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "link public key does not match with public key of certificate.");
				      throw new KLMException();
				    }
			    }
			 }	  
			
	  }
	    	  

		Object creds = null;

		if (context != null) {
      creds = context.getCreds();
		}

		// A caller whose credentials are a String becomes the owner before the permission check,
		// so the check can take ownership into account.
		if (creds instanceof String) {
			kmipObject.setOwner((String)creds);
		}

		authService.checkPermission(
			context,
			KLMOperation.KMIP_Register,
			new KMIPResourceObject(kmipObject)
		);

		UsageMask usageMask = kmipObject.getUsageMask();
    // A usage mask attribute is required; without it InvalidFieldException CTGKM1538E is thrown.
    if (usageMask == null){
        throw new InvalidFieldException("CTGKM1538E");
    }
		
		String da = x509Cert.getSigAlgName();
		
		DigitalSignatureAlgorithm digiAlg = null;
		if(da != null){
			digiAlg = new DigitalSignatureAlgorithm(da);
		}
		
		debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
				"Digital signature algorithm: " + digiAlg);

		byte[] material = new byte[0];
		try {
			material = x509Cert.getEncoded();
		} catch (CertificateEncodingException e) {
			KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}

		if ( material == null ) {
			KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}
		
		CertificateLength certLen = new CertificateLength(material.length); 
		
		debug.trace("klmapi", CLASS_NAME, METHOD_NAME,
				"Certificate Length: " + certLen.toString());

		// The certificate identifier pairs the issuer DN with the serial number in decimal.
		X509CertificateIdentifier x509id = new X509CertificateIdentifier(x509Cert.getIssuerDN().getName(),x509Cert.getSerialNumber().toString() );
		
		Collection <List<?>> c = null;
		
		try {
			c = x509Cert.getIssuerAlternativeNames();
		} catch (CertificateParsingException e1) {
			KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}
		
		ArrayList arr = new ArrayList();
		
		Iterator <List<?>> i = null;
		
		// Each pass replaces arr, so only the last issuer alternative name entry is kept, or an
		// empty list when there is none; subject alternative names are handled the same way below.
		if ( c != null ) {
			i = c.iterator();
			while(i.hasNext()){
			    arr = (ArrayList) i.next();	
			}
		}
		
		 c = null;
		
		 String issuerDN = x509Cert.getIssuerDN().getName();
		 BigInteger serialNumber = x509Cert.getSerialNumber();
		 
		Issuer issuer = new Issuer(issuerDN, serialNumber.toString(),arr);
		
		try {
			c = x509Cert.getSubjectAlternativeNames();
		} catch (CertificateParsingException e1) {
			KLMException ex = new KLMException("CTGKM0207E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keyStore.toString(), ex);
			throw ex;
		}
		 
		arr = new ArrayList();
		
		if ( c != null ) {
			i = c.iterator();
			while(i.hasNext()){
			    arr = (ArrayList) i.next();	
			}
		}
		 
		String subjectDN = x509Cert.getSubjectDN().getName();
		 
		com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject subject =
			new com.ibm.tklm.common.vobjects.kmip.attributes.crypto.cert.Subject(subjectDN,arr);

    debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "acquire backupRestoreReadLock lock");
    // Only the backup/restore read lock is held while the UUID is created and the certificate
    // stored; it is released in the finally block.
    KLMLock.backupRestoreReadLock.tryLock();
    try {
				String uuid = UUIDFactory.getInstance().createUUID("CERTIFICATE");
				klmCert = new KLMCertificate();
				klmCert.setUUID(uuid);
				Crypto crypto = new Crypto(keyStore);
				// The short UUID is the hex form of the SHA-256 hash of the UUID string's bytes,
				// computed with the keystore's Crypto object.
				byte shortuuid[] = crypto.calculateHashValue(uuid.getBytes(), "SHA256");
				kmipObject.setShortUUID(TKLMUtil.byteArrayToHexString(shortuuid));
				klmCert.setCertificateType(new Type (new Type.TypeValue(Type.CertificateType.X509.ordinal())));
				klmCert.setCertificateMaterial(x509Cert);
				klmCert.setCertificateLength(material.length);
				APIUtil.recordDigest(null, material, klmCert, null,keyStore);
				klmCert.setDigitalSignatureAlgorithm(x509Cert.getSigAlgName());
				klmCert.setX509CertificateIdentifier(x509id);
				klmCert.setUsageMask(usageMask);
				klmCert.setIssuer(issuer);
				klmCert.setSubject(subject);
				klmCert.setSerialNumber(serialNumber);
				klmCert.setIssuerName(issuerDN);
				klmCert.setSubjectName(subjectDN);
				klmCert.setPublicKey (publicKey);
				TKLMUtil.setCertAlgAndLength(klmCert, publicKey);
				klmCert.setOperationPolicyName(kmipObject.getOperationPolicyName());

				if (kmipObject.getLink() != null) {
					klmCert.addLink(kmipObject.getLink());
				}

				if (kmipObject.getApplicationSpecificInformation() != null) {
					klmCert.addApplicationSpecificInformation(
						kmipObject.getApplicationSpecificInformation()
					);
				}

		    if (kmipObject.getContactInformation() != null) {
		      klmCert.setContactInformation(kmipObject.getContactInformation());
		    }

		    klmCert.setFresh(true);
		

		    if (kmipObject.getOwner() != null) {
		      klmCert.setOwner(kmipObject.getOwner());
		    }

		    if (kmipObject.getActivation() != null) {
					AttributeDate.AttributeDateValue value = (AttributeDate.AttributeDateValue) kmipObject.getActivation().getValue();
		      klmCert.setActivationDate(value.getDate());
		    }

		    // The deactivation date is taken over only when an owner is set; the activation date
		    // is taken whenever one is given.
		    if (kmipObject.getOwner() != null && kmipObject.getDeactivation() != null) {
					AttributeDate.AttributeDateValue value = (AttributeDate.AttributeDateValue) kmipObject.getDeactivation().getValue();
		      klmCert.setDeactivationDate(value.getDate());
		    }

		    klmCert.setDeviceType(deviceType.getInstanceId());
		    klmCert.setVersion(0);

				if (name != null) {
					klmCert.addName((Name)name);
				}
				
				Name kmipName = klmCert.getNames();

				HashMap<String, Custom> customMap = kmipObject.getCustoms();

				if (customMap != null) {
					Iterator<Custom> iter = customMap.values().iterator();
					while ( iter.hasNext() ) {
						klmCert.addCustom(
							(Custom)iter.next()
						);
					}
				}

				AlternativeName altName = kmipObject.getAlternativeNames();

				if (altName != null) {
					klmCert.addAlternativeName(altName);
				}
				
				KLMKeyStore ks = (KLMKeyStore) APIUtil.getKeyStore(APIUtil.getDataStore(), keyStore);
				// The alias comes from the first name value if it is free in this keystore,
				// otherwise from generated aliases; see chooseAnCertAlias.
				alias = chooseAnCertAlias(kmipName, context, ks);

	      if (shouldDisplaySecretTags) {
	        debug.trace("klmapi", CLASS_NAME, "registerCert", "object after choose alias" + klmCert);
	      } else {
          debug.trace("klmapi", CLASS_NAME, "registerCert", "object after choose alias ******");
	      
	      }

				klmCert.setAlias(alias);

				// Non-generic device families always end up with a name: the alias is used when
				// none was given, and it is reported back through serverSuppliedAttrs.
				if ( deviceType.getBaseDeviceFamily() != KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal() && kmipName == null ) {
					kmipName = new Name( new Name.NameValue( Name.NameType.TEXT, alias ) );
					klmCert.addName(kmipName);
					if (serverSuppliedAttrs != null) {
						serverSuppliedAttrs.add(kmipName);
					}
				}
				
        if (shouldDisplaySecretTags) {
          debug.trace("klmapi", CLASS_NAME, "registerCert", "object after setting alias " + klmCert);
        } else {
          debug.trace("klmapi", CLASS_NAME, "registerCert", "object after setting alias ******");
        
        }

				klmCert.setKeyStoreUuid(ks.getKeyStoreUuid());
				
				// For KMIP sessions with no operation policy given, a caller with String
				// credentials or with a generic device group gets the default policy, which is
				// also reported back as a server-supplied attribute.
				if ( context != null && context instanceof KMIPUserSession ) {

					// set default operation policy name
					OperationPolicyName operationPolicyName = klmCert.getOperationPolicyName();
					String operationPolicy = null;
					if (operationPolicyName != null) {
						OperationPolicyName.OperationPolicyNameValue value = (OperationPolicyName.OperationPolicyNameValue) operationPolicyName.getValue();
						operationPolicy = value.getValue();
					}

					creds = context.getCreds();
					if ( (operationPolicy == null || operationPolicy.trim().length() == 0) &&
						( creds instanceof String ||
						( creds instanceof DeviceMetadata &&
						((DeviceMetadata)creds).getDeviceGroup().equalsIgnoreCase(
							GENERIC_DEVICE_GROUP) ) ) ) {

						klmCert.setOperationPolicyName(new OperationPolicyName("default"));
						if (serverSuppliedAttrs != null) {
							serverSuppliedAttrs.add(new OperationPolicyName("default"));
						}
					}

				}
				
				registeredObject = kmipStore.createCertificate(klmCert);
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "created key with uuid= " + registeredObject.getUUID());
		} finally  {
      debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "release backupRestoreReadLock lock");
      KLMLock.backupRestoreReadLock.unlock();
    }
    return registeredObject;
	}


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

		deviceType = APIUtil.validateSecretKeyUsage(applicationName);

		// Same validation and attribute handling as registerCert; the differences are in how the
		// object is stored below.
		APIUtil.SetAndList givenStuff = util.combineTemplatesAttrs(templateNames, attrs);
		TreeSet<String> givenAttrs = givenStuff.getTreeSet();

		// validate these
		TreeSet<String> allowedAttrs = AttributeChecker.getAllowedAttributesList(OperationType.REGISTER.ordinal(),
				ObjectType.ObjectTypes.CERTIFICATE.ordinal());

		KmipApiUtil.checkAllowedAttributes(allowedAttrs, givenAttrs, ObjectType.ObjectTypes.CERTIFICATE.ordinal(), user);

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
		KmipApiUtil.validateReservedChars(name);

		Attribute objectGroup = kmipObject.getObjectGroups();
		KmipApiUtil.validateReservedChars(objectGroup);

		// If a linked public key is found, its key material must match the public key of the
		// certificate to be registered.
		String publicKeyUUID = null;

		Link links = kmipObject.getLink();
		if (links != null) {
			Iterator<IndexedAttributeValue> iter = links.getIterator();
			while (iter.hasNext()) {
				Link.LinkValue lv = (Link.LinkValue) iter.next().getAVI();
				if (lv.getLinkType() == LinkType.PUBLIC_KEY) {
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "link to the public key");
					publicKeyUUID = lv.getUuidString();
				}
			}
		}

		// A linked public key is checked against the certificate's key exactly as in registerCert,
		// reading it as the server subject.
		PublicKey publicKey = x509Cert.getPublicKey();

		if (publicKey == null) {
			debug.trace("KLMLOCKS", CLASS_NAME, "registerCert", "public key is null.");
		} else {

			if (publicKeyUUID != null) {
				final String existingPubUUID = publicKeyUUID;
				final KeyOperationService keyOpSrv;

				KLMKey linkPublicKey = null;

				final KLMUserSession usr = user;

				try {
					Subject serverSubject = ContextManagerFactory.getInstance().getServerSubject();
					keyOpSrv = ServiceFactory.getKeyOperationService();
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
					if (e.getException() instanceof KLMException) {
						throw (KLMException) e.getException();
					}
					throw new KLMException();
				} catch (WSSecurityException e) {
					e.printStackTrace();
					throw new KLMException();
				}

				if (linkPublicKey == null) {
					debug.trace("KLMLOCKS", CLASS_NAME, "registerCert", "no link public key exist.");
				} else {
					// check if the public key is the same with the cert's public key
					byte[] key = linkPublicKey.getKeyMaterial().getEncoded();
					byte[] key1 = publicKey.getEncoded();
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

		authService.checkPermission(user, KLMOperation.KMIP_Register, new KMIPResourceObject(kmipObject));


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
			// Unlike registerCert, no UUID or short UUID is created here; the UUID is left null
			// and the certificate is stored through createCertificateInKMTObjectTable.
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
			klmCert.setFresh(true);

			if (kmipObject.getOwner() != null) {
				klmCert.setOwner(kmipObject.getOwner());
			}

			if (kmipObject.getActivation() != null) {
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
			klmCert.setKeyStoreUuid(ks.getKeyStoreUuid());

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
						if (serverSuppliedAttrs != null) {
							serverSuppliedAttrs.add(new OperationPolicyName("default"));
						}
					}
				}
			}

			// The stored object is returned; its UUID is the one the data store assigned.
			registeredObject = kmipStore.createCertificateInKMTObjectTable(klmCert);
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "created key with uuid= " + registeredObject.getUUID());
		} finally {
			debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "release backupRestoreReadLock lock");
			KLMLock.backupRestoreReadLock.unlock();
		}

		return registeredObject;
	}



	/**
	 * Recertifies a KMIP certificate. With a certificate request, a new self-signed certificate is
	 * made from the request with the linked key pair and stored under a new UUID that replaces the
	 * old one; without a request, the stored certificate is rewritten with new attributes and
	 * dates under its own UUID. An offset sets activation to now plus offset and shifts
	 * deactivation by the same amount.
	 */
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
					// A certificate that already has a REPLACEMENT_OBJECT link was recertified
					// before, and that is refused with an AuthorizationException.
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

			// The public key is read as the server subject and its PRIVATE_KEY link gives the
			// private key; both are rebuilt through KeyFactory from their PKCS#8 and X.509
			// encodings so they can sign the new certificate.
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
					// oldCert is set only here, so it is non-null exactly when a certificate
					// request was given; later steps use it to choose between replacing and
					// rewriting.
					oldCert = cert;
					cr = new CertificationRequest(certificateRequest);
					info = cr.getCertRequestInfo();
					// The new certificate takes its subject and signature algorithm from the
					// request, the key size and type from the stored public key, starts now and is
					// valid for 999 days.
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

			// Without a request the stored certificate's material is reused; with neither,
			// CTGKM0207E.
			if (x509Cert == null) {				
				KLMException ex = new KLMException("CTGKM0207E");
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "bad input");				
				throw (ex);				
			}

			APIUtil.SetAndList inputStuff = util.combineTemplatesAttrs(vNames, tklmAttrs);
			TreeSet<String> inputAttrs = inputStuff.getTreeSet();
			// FreshSimulation(true) is added when the caller did not supply it, as in register.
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
			// Activation and Deactivation attributes in the input are found by type; when an
			// offset is given only their presence is looked at.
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
					// Example: notBefore at day 0, notAfter at day 365, now at day 100 and an
					// offset of 10 days give activation at day 110, a shift of 110 days and
					// deactivation at day 475. Without a notBefore, an offset gives
					// IllegalOperationException.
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

			// With a request the certificate gets an initial date of now; without one it keeps the
			// old UUID.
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

			// Without a request, contact information and owner come from the stored certificate
			// when it has them, and the stored names are kept; otherwise they come from the input
			// attributes.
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
			// The version is set to 1 for the recertified object in both paths.
			klmCert.setVersion(1);

			String keyStoreName = cert.getKeyStoreName();
			KLMKeyStore ks = new KLMKeyStore();
			ks.setKeyStoreName(keyStoreName);
			if (cert.getDigest() != null) {
				klmCert.addDigest(cert.getDigest());
			}

			// A new alias is chosen even when recertifying in place, and the keystore is
			// identified by name only.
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
				// Replacement path: the new certificate gets a fresh UUID, a REPLACED_OBJECT link
				// to the old one and a PUBLIC_KEY link, and the public key's CERTIFICATE link is
				// pointed at the new UUID. Names move from the old to the new UUID before the new
				// object is stored, and the old certificate then gets a REPLACEMENT_OBJECT link,
				// which blocks a second recertify of it.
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
								// An existing CERTIFICATE link on the public key is modified at
								// its index; if the key has none, a new link is added.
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
					// Any failure in the replacement path is traced and wrapped in a KLMException.
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "ERROR!!! new cert object registered " + e.getMessage());
					e.printStackTrace();
					throw new KLMException(e);
				}								
			} else {
				// In-place path: the certificate with the old UUID is updated.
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


/**
 * Certificate related KMS API operations.
 */
	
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
		KLMCertificate certifiedObject = new KLMCertificate();
		try
		{		
			Subject serverSubject = ContextManagerFactory.getInstance().getServerSubject();
			final KeyOperationService keyOpSrv = ServiceFactory.getKeyOperationService();
			// The public key with its material is read as the server subject; its keystore must
			// exist, else CTGKM0558E.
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
	    			// A key that already has a CERTIFICATE link was certified before and is
	    			// refused with an AuthorizationException.
	    			if (lv.getLinkType() == LinkType.CERTIFICATE)
	    			{
	    				debug.trace("klmapi", CLASS_NAME, "certify", "bad input to certified...object was already referred to in certify operation");
	    				throw new AuthorizationException();
	    			}
	    			if (lv.getLinkType() == LinkType.PRIVATE_KEY)
	    			{
	    				debug.trace("klmapi", CLASS_NAME, "certify", "link to the private key");
	    				privateKeyUUID = lv.getUuidString();
	    			}
	    		}
	    	}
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
			// The same timestamp is used for the certificate's start date and the initial date.
			long now = (new Date()).getTime();
			if (certificateRequest != null)
			{
				try {
					cr = new CertificationRequest(certificateRequest);
					info = cr.getCertRequestInfo();
					// The certificate takes subject and signature algorithm from the request, the
					// key size and type from the stored public key, and is valid for 999 days from
					// now.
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
    	
			// The attributes are processed as a public key object, not as a certificate, before
			// the permission check.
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
			if( usageMask ==null) throw new InvalidFieldException("CTGKM1538E");
			klmCert.setUsageMask(usageMask);
			
			String uuid = UUIDFactory.getInstance().createUUID("CERTIFICATE");
			klmCert.setUUID(uuid);
			klmCert.setCertificateLength(Integer.valueOf(material.length));
			klmCert.setDigitalSignatureAlgorithm(x509Cert.getSigAlgName());
			// The X.509 identifier is copied from the public key rather than built from the new
			// certificate.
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
			// The keystore UUID comes from the key's keystore, while the keystore name is set to
			// the fixed string defaultKeyStore.
			klmCert.setKeyStoreName("defaultKeyStore");
			klmCert.addName((Name)name);
			
			Name kmipName = klmCert.getNames();
			String alias = chooseAnCertAlias(kmipName, usrSession, ks);
			if (shouldDisplaySecretTags) {				
				debug.trace("klmapi", CLASS_NAME, "certify", "object after choose alias"+klmCert);
			} else {
				debug.trace("klmapi", CLASS_NAME, "certify", "object after choose alias"+" ******");
			}
			klmCert.setAlias(alias);
			
			klmCert.addLink(new Link((Integer)null, new Link.LinkValue(LinkType.PUBLIC_KEY.toString(),originalKey.getUUID())));
			
			if(kmipName == null) {
				// create a name using the alias and return it to the application
				kmipName = new Name(new Name.NameValue(Name.NameType.TEXT, alias));
				klmCert.addName(kmipName);
				if (serverSuppliedAttrs != null) serverSuppliedAttrs.add(kmipName);
			}

			// After the certificate is stored, the public key gets a CERTIFICATE link to the new
			// UUID, returned as a server-supplied attribute; that link makes a later certify of
			// the same key fail.
			Link certLink = new Link((Integer)null, new Link.LinkValue(LinkType.CERTIFICATE.toString(),uuid));
			KMIPDataStoreLocal kmipStore = APIUtil.getKMIPDataStore();
			certifiedObject = kmipStore.createCertificate(klmCert);
			Link updatedCertLink = (Link)kmipStore.addAttribute(
				   		KMIPObject.ATTRIBUTE_OBJECT_TYPE_PUBLIC_KEY.getObjectType(), originalKey.getUUID(), certLink); 
			
			if (serverSuppliedAttrs != null) serverSuppliedAttrs.add(updatedCertLink);
		} catch (KLMException e) {
			if (e instanceof KLMException){
				throw e;
			} else if(e instanceof KLMAuthorizationException) {
				KLMAuthorizationException kae = (KLMAuthorizationException)e;
				throw new AuthorizationException(kae.getMessageID(), kae.getTokens());
			}
			throw new GeneralFailureException (e.getMessageID(), e.getTokens());
		} catch (WSSecurityException e) {
			e.printStackTrace();
			throw new KLMException(e);
		} catch (PrivilegedActionException e) {
			e.printStackTrace();
			throw new KLMException(e);
		}
		return certifiedObject;
	}

	@Override
	public String importTrustedCertificate(KLMUserSession user, String certFile, String fileFormat, KLMCertificate certTemplate)
			throws KLMException {
		// Adds a certificate from a file to the TrustStore under the alias from certTemplate. It
		// needs TrustStore permission, accepts Base64 or DER data with a matching declared format,
		// refuses an alias already present and audits the outcome against tklmTruststore.jceks.
		final String METHOD_NAME = "importTrustedCertificate";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);
		try {
			TrustStore tklmTrust = new TrustStore();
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
			alias = alias.trim();

			X509Certificate cert = null;
			X509Certificate existingCert = null;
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
			// Pem is not an accepted format name here: Base64 data must be declared Base64 and
			// other data Der.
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
				// A Crypto object with no keystore supplies the provider here; a parse failure is
				// reported as CTGKM0543E for Base64 data and CTGKM0542E otherwise.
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
			// An existing entry with the alias gives CTGKM0540E, so truststore entries are never
			// replaced by this method.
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
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Exception: " + e.getMessage(), e);
			// When the exception has no localized message, its stack trace text is audited
			// instead.
			String localisedMessage = e.getLocalizedMessage();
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

/**
 * Certificate operation service implementation.
 */


	@Override
	public Collection<KLMCertificate> searchTrustedCertificates(KLMUserSession user, String certAlias) throws KLMException {

		// Lists truststore certificates as KLMCertificate values, all of them when the alias is
		// null or blank, or the single matching one. Each is filled from the default certificate
		// template and the certificate's dates, names, serial number and SHA-256 signature hash,
		// and marked trusted. No match gives an empty list.
		final String METHOD_NAME = "searchTrustedCertificates";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);
		try {

			TrustStore tklmTrust = new TrustStore();
			authService.checkPermission(user, KLMOperation.TrustStore, tklmTrust);

			if (certAlias != null) {
				certAlias = certAlias.trim();
				if (certAlias.equals("")) certAlias = null;
			}

			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,"Certificate to display: "+(certAlias==null? "all":certAlias)+"\n");

			Map<String, X509Certificate> trustedCerts=new HashMap<String, X509Certificate>();
			if (certAlias==null)
				trustedCerts=tklmTrust.getCertificates();
			else {
				trustedCerts=new HashMap<String, X509Certificate>();
				X509Certificate cert=tklmTrust.getCertificate(certAlias);
				if (cert!=null) trustedCerts.put(certAlias, cert);
			}

			if (trustedCerts.isEmpty()) return new ArrayList<KLMCertificate>();

			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "successfully retrieved trusted certificate, alias="+(certAlias==null? "all":certAlias) + "\n");
			List<KLMCertificate> klmCerts=new ArrayList<KLMCertificate>();
			for (Map.Entry<String, X509Certificate> entry: trustedCerts.entrySet()) {
				String alias=entry.getKey();
				X509Certificate cert=entry.getValue();
				// Turn X509Certificate into KLMCertificate object
				KLMCertificate klmCert = new KLMCertificate();

				KLMCertificateTemplate certTemplate = null;
				TemplateService templateService = ServiceFactory
						.getTemplateService();
				certTemplate = (KLMCertificateTemplate) templateService
						.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
				Date currentDate = new Date();
				// Creation date is now, activation and deactivation come from the certificate, and
				// the template is fetched for each entry.
				klmCert = APIUtil.fillInWithCertTemplate(certTemplate, currentDate, cert.getNotBefore(), cert.getNotAfter());
				klmCert.setAlias(alias);
				klmCert.setActivationDate(cert.getNotBefore());
				klmCert.setDeactivationDate(cert.getNotAfter());
				klmCert.setIssuerName(cert.getIssuerX500Principal().getName());
				klmCert.setSubjectName(cert.getSubjectX500Principal().getName());
				klmCert.setSerialNumber(cert.getSerialNumber());
				klmCert.setCertificateMaterial(cert);
				byte[] hashData = (new Crypto()).calculateHashValue(cert.getSignature(),"SHA256");
				klmCert.setHashValue(hashData);
				klmCert.setTrusted(KLMCertificate.TRUSTED);

				klmCerts.add(klmCert);
			}

			return klmCerts;

		} finally {
			debug.exit("klmapi", CLASS_NAME, METHOD_NAME);
		}

	}


	@Override
	public void deleteTrustedCertificate(KLMUserSession user, String certAlias) throws KLMException {

		// Removes the alias from the TrustStore after the TrustStore permission check; a null
		// alias gives CTGKM0515E, and the alias is trimmed first. Success and failure are audited
		// against tklmTruststore.jceks.
		final String METHOD_NAME = "deleteTrustedCertificate";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);

		try {
			TrustStore tklmTrust = new TrustStore();
			authService.checkPermission(user, KLMOperation.TrustStore, tklmTrust);

			if (certAlias == null)
				throw new KLMException("CTGKM0515E");

			certAlias=certAlias.trim();

			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Certificate to delete: "+ certAlias + "\n");
			tklmTrust.deleteCertificate(certAlias);
			auditSuccess("removeTrustStoreEntry",certAlias,"tklmTruststore.jceks");
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME,"Exception: "+e.getMessage(),e);
			String localisedMessage = e.getLocalizedMessage();
			if (localisedMessage==null) {
				StringWriter traceWriter = new StringWriter();

				e.printStackTrace(new PrintWriter(traceWriter));
				localisedMessage =traceWriter.toString();
			}
			auditFailure("removeTrustStoreEntry",certAlias,"tklmTruststore.jceks",localisedMessage);
			throw e;
		}
		finally {
			debug.exit("klmapi", CLASS_NAME, METHOD_NAME);
		}
	}




	@Override
	public void exportCertificate(KLMUserSession user, String exportFileName,String exportCertFormat, String certUUID) throws KLMException {

		debug.entry("klmapi", CLASS_NAME, "exportCertificate");

		// Writes the certificate with the given UUID to a new file inside the data folder, in
		// Base64 or DER. The file must not exist, and the caller needs Certificate_Export on one
		// of the certificate's device types.
		if (exportFileName == null) {
			KLMException ex = new KLMException("CTGKM0526E");
			auditFailure("exportKeyStoreEntry", certUUID, null, ex);
			throw ex;
		}


		// Make sure the file is within the Datafolder or subfolder.
		// the security check requires the exportFileName is an absolute path
		exportFileName = APIUtil.getFileAbsolutePath(exportFileName);
		File temp = new File(exportFileName);

		boolean isPathInDataFolder = false;
		try {
			// An error while checking the path counts as outside the data folder, giving
			// CTGKM3265E.
			isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(temp);
		} catch (Exception ioe) {
			ioe.printStackTrace();

			debug.trace("console", CLASS_NAME, "exportCertificate", ioe.getMessage(), ioe);
			isPathInDataFolder = false;
		}
		if (isPathInDataFolder == false) {

			String messageId = "CTGKM3265E";
			Object[] args = {temp.getAbsolutePath()};
			debug.trace("klmapi", CLASS_NAME, "exportCertificate", pr.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}


		// Check if file exists, if yes, error message is displayed.
		if (temp.exists()) {
			debug.trace("klmapi", CLASS_NAME,"exportCertificate", exportFileName+" already exists");
			authService.getAccessibleResources(user, KLMOperation.Certificate_Export);// hit for auth
			KLMException ex = new KLMException("CTGKM0571E", new Object[] { exportFileName });
			auditFailure("exportKeyStoreEntry", certUUID, null, ex);
			throw ex;
		}

		// determine the output encoding from the requested format

		boolean base64 = false;
		// A null format defaults to Base64; only Base64 and der are accepted, in any case, and
		// other values give CTGKM0521E.
		if (exportCertFormat == null) {
			exportCertFormat = "Base64";
			base64 = true;
		} else {
			// Base64
			if (exportCertFormat.equalsIgnoreCase("Base64")) {
				base64 = true;
			}
			// DER
			else if (exportCertFormat.equalsIgnoreCase("der")) {
				base64 = false;
			}
			// unsupported format
			else {
				authService.getAccessibleResources(user, KLMOperation.Certificate_Export);// hit for auth
				KLMException ex = new KLMException("CTGKM0521E", new Object[] { exportCertFormat });
				auditFailure("exportKeyStoreEntry", certUUID, null, ex);
				throw ex;
			}
		}

		// need to use the UUID to get the certificate
		KLMCertificate klmCert = null;
		try{
			// Before each not-found or bad-input error in this method the accessible-resource
			// lookup runs, so authorization is consulted first.
			klmCert = APIUtil.getKMIPDataStore().getCertificate(certUUID, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
		}catch (KLMException ex) {
			authService.getAccessibleResources(user, KLMOperation.Certificate_Export);// hit for auth
			throw ex;
		}
		if (klmCert == null) {
			authService.getAccessibleResources(user, KLMOperation.Certificate_Export);// hit for auth
			KLMException ex = new KLMException("CTGKM0530E");
			auditFailure("exportKeyStoreEntry", certUUID, null, ex);
			throw ex;
		}

		// check user permission to access key
		List<Integer> devTypeInt = klmCert.getDeviceTypes();
		if (devTypeInt.size() != 1) {
			boolean hasPermission = false;
			KLMAuthorizationException authEx = null;
			for (int i = 0; i < devTypeInt.size(); i++) {
				KLMDeviceType dType = new KLMDeviceType();
				dType.setInstanceId(devTypeInt.get(i));
				KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
				try {
					authService.checkPermission(user, KLMOperation.Certificate_Export, dtypeObj);
					hasPermission = true;
					break;
				} catch(KLMAuthorizationException ex) {
					authEx = ex;
				}
			}
			if (!hasPermission) {
				throw authEx;
			}
		} else {
                        KLMDeviceType dType = new KLMDeviceType();
                        dType.setInstanceId(devTypeInt.get(0));
                        KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);
			// should exit on this instant if there is exception
                        authService.checkPermission(user, KLMOperation.Certificate_Export, dtypeObj);
		}

		String certAlias = klmCert.getAlias();
		String storeName = klmCert.getKeyStoreName();
		if (shouldDisplaySecretTags) {
			debug.trace("klmapi", CLASS_NAME, "exportCertificate", "klmcert is " + klmCert + ", storeName is " + storeName + ", certAlias is " + certAlias);
		} else {
			debug.trace("klmapi", CLASS_NAME, "exportCertificate", "klmcert is ******, storeName is " + storeName + ", certAlias is " + certAlias);
		}

		// The material is read by alias from the data store, not taken from the object found by
		// UUID.
		X509Certificate x509Cert = APIUtil.getDataStore().getCertificateMaterialByAlias(certAlias).getCertificateMaterial();
		if (x509Cert == null) {
			String messageId = "CTGKM0544E";
			KLMException ex = new KLMException(messageId);
			auditFailure("exportKeyStoreEntry", certUUID, null, ex);
			throw ex;
		}

		byte[] encodedCert = null;

		try {
			encodedCert = x509Cert.getEncoded();
		} catch (CertificateEncodingException ex) {
			debug.trace("klmapi", CLASS_NAME,	"exportCertificate", ex);
			String messageId = "CTGKM0545E";
			KLMException ex2 = new KLMException(pr.getString(messageId)	+ ex.getLocalizedMessage(), ex);
			auditFailure("exportKeyStoreEntry", klmCert.getAlias(),
					klmCert.getKeyStoreName(), ex2);
			throw ex2;
		}

		// IO and any other failures while writing are reported as CTGKM0545E with the cause's
		// message appended, and audited.
		try {
			writeCertificate(exportFileName,encodedCert, base64);
		} catch (IOException ex) {
			debug.trace("klmapi", CLASS_NAME,
					"exportCertificate", ex);
			String messageId = "CTGKM0545E";
			KLMException ex2 = new KLMException(pr.getString(messageId)
					+ ex.getLocalizedMessage(), ex);
			auditFailure("exportKeyStoreEntry", klmCert.getAlias(),
					klmCert.getKeyStoreName(), ex2);
			throw ex2;
		} catch (Exception ex) {
			debug.trace("klmapi", CLASS_NAME,
					"exportCertificate", ex);
			String messageId = "CTGKM0545E";
			KLMException ex2 = new KLMException(pr.getString(messageId)
					+ ex.getLocalizedMessage(), ex);
			auditFailure("exportKeyStoreEntry", klmCert.getAlias(),
					klmCert.getKeyStoreName(), ex2);
			throw ex2;
		}

		auditSuccess("exportKeyStoreEntry", klmCert.getAlias(),
				klmCert.getKeyStoreName());

		debug.exit("klmapi", CLASS_NAME, "exportCertificate");
		return;
	}

	/**
	 * Writes the encoded certificate either raw, for DER, or between BEGIN and END CERTIFICATE
	 * lines with BASE64Encoder.encodeBuffer output in between. The marker lines are encoded with
	 * the 8859_1 charset name, falling back to the platform default if that fails.
	 */
	private void writeCertificate(String fileName,byte[] encodedCert, boolean base64) throws IOException {
		debug.entry("klmapi", CLASS_NAME, "writeCertificate");
		if (base64) {
			FileOutputStream fos = new FileOutputStream(fileName);
			PrintStream out = new PrintStream(fos);
			BASE64Encoder encoder = new BASE64Encoder();
			try {
				out.write("-----BEGIN CERTIFICATE-----\r\n".getBytes("8859_1"));
			} catch (Exception e) {
				out.write("-----BEGIN CERTIFICATE-----\r\n".getBytes());
			}
			encoder.encodeBuffer(encodedCert, out);
			try {
				out.write("-----END CERTIFICATE-----".getBytes("8859_1"));
			} catch (Exception e) {
				out.write("-----END CERTIFICATE-----".getBytes());
			}
			out.close();
		} else {
			FileOutputStream fos = new FileOutputStream(fileName);
			fos.write(encodedCert);
			fos.close();
		}

		debug.exit("klmapi", CLASS_NAME, "writeCertificate");
	}

	/**
	 * Records a successful key management event when auditing is configured and the success
	 * category is on; an audit error is traced and never fails the operation.
	 */
	private void auditSuccess(String action, String keyInfo, String keyDB) {

		if (audit == null)
			return;
		try {
			if (audit.isOn("key_management", "success")) {
				MgmtKey_Event event = new MgmtKey_Event(this, action, APIUtil.getCallerId(),true, keyInfo, keyDB);
				audit.record(event);
			}
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME,"auditSuccess", "Error logging Audit Event: " + e.getMessage(), e);
		}
	}
	/**
	 * Same as the three-argument form, with mesg set as the audit message.
	 */
	private void auditSuccess(String action, String keyInfo, String keyDB,String mesg) {

		if (audit == null)
			return;
		try {
			if (audit.isOn("key_management", "success")) {
				MgmtKey_Event event = new MgmtKey_Event(this, action, APIUtil.getCallerId(),true, keyInfo, keyDB);
				event.setAuditMsg(mesg);
				audit.record(event);
			}
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME,"auditSuccess", "Error logging Audit Event: " + e.getMessage(), e);
		}
	}

	/**
	 * Turns the exception into a message id: a KLMException gives its message id and tokens,
	 * anything else its localized message.
	 */
	private void auditFailure(String action, String keyInfo, String keyDB, Throwable e) {

		String messageId = null;
		Object[] tokens = null;
		if (e instanceof KLMException) {
			messageId = ((KLMException) e).getMessageID();
			tokens = ((KLMException) e).getTokens();
		} else
			messageId = e.getLocalizedMessage();
		auditFailure(action, keyInfo, keyDB, messageId, tokens);
	}

	/**
	 * Records a failed key management event with messageId as its audit message; logging errors
	 * are traced only.
	 */
	private void auditFailure(String action, String keyInfo, String keyDB, String messageId, Object[] messageArgs) {

		if (audit == null)
			return;
		try {
			if (audit.isOn("key_management", "failure")) {
				MgmtKey_Event event = new MgmtKey_Event(this,action, APIUtil.getCallerId() , false, keyInfo, keyDB);
				event.setAuditMsg(messageId);
				audit.record(event);
			}
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME,"auditFailure", "Error logging Audit Event: \n" + e.getMessage(), e);
		}
	}

	/**
	 * Failure record with a ready-made message text, for callers that already have the localized
	 * text.
	 */
	private void auditFailure(String action, String keyInfo, String keyDB,
			String message) {

		if (audit == null)
			return;
		try {
			if (audit.isOn("key_management", "failure")) {
				MgmtKey_Event event = new MgmtKey_Event(this,action, APIUtil.getCallerId(), false, keyInfo, keyDB);
				event.setAuditMsg(message);
				audit.record(event);
			}
		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME,"auditFailure", "Error logging Audit Event: \n" + e.getMessage(), e);
		}
	}


	/*
	 * Returns true if the given dates are in strictly increasing order:
	 * activation < expiration < retirement < destroy. Dates that are null are
	 * left out of the comparison.
	 */
	private boolean datesInOrder(Date activation, Date expiration, Date retirement, Date destroy) {

		// Example: activation day 1, expiration null, retirement day 30 and destroy day 30 fail
		// because retirement is not strictly before destroy; any two equal non-null dates fail.
		debug.trace("klmapi", CLASS_NAME, "datesInOrder", "compare date time: activation date=" + activation+", expiration date=" + expiration+", retirement date="+retirement+", destroy date="+ destroy);

		if (activation != null) {
			if (expiration != null) {
				if (!activation.before(expiration))
					return false;
			}
			if (retirement != null) {
				if (!activation.before(retirement))
					return false;
			}
			if (destroy != null) {
				if (!activation.before(destroy))
					return false;
			}
		}

		if (expiration != null) {
			if (retirement != null) {
				if (!expiration.before(retirement))
					return false;
			}
			if (destroy != null) {
				if (!expiration.before(destroy))
					return false;
			}
		}
		if (retirement != null && destroy != null) {
			if (!retirement.before(destroy))
				return false;
		}

		return true;
	}

	/**
	 * Checks that the current date is after every given earlier date and not
	 * after any given later date. Null arrays and null entries are skipped.
	 */
	private boolean isValidState(Date[] earlyTimes, Date current, Date[] laterTimes) {

		// if the date present, that must be later then earlier states
		for (int i = 0; earlyTimes != null && i < earlyTimes.length; i++) {
			// Example: earlyTimes [day 1], current day 5 and laterTimes [day 5] pass, since day 5
			// is not after day 5; current day 1 fails because it is not strictly after day 1.
			if (earlyTimes[i] != null)
				// should be after earlier dates, if not, false
				if (!current.after(earlyTimes[i]))
					return false;
		}

		// if the date is present, the current date must not be after these dates,
		// if not, false
		for (int i = 0; laterTimes != null && i < laterTimes.length; i++) {
			if (laterTimes[i] != null)
				if (current.after(laterTimes[i]))
					return false;
		}

		return true;
	}

	/**
	 * Checks the expiration date against the activation, deactivation and
	 * destroy dates of the given object.
	 */
	private void checkExpirationDate(Date expirationDate, KLMKey klmKey, int validity) throws KLMException {
		checkDate(expirationDate, klmKey.getActivationDate(),klmKey.getDeactivationDate(), klmKey.getDestroyDate(), validity);
	}
	private void checkExpirationDate(Date expirationDate, KLMCertificate klmCert,int validity) throws KLMException {
		checkDate(expirationDate, klmCert.getActivationDate(),klmCert.getDeactivationDate(), klmCert.getDestroyDate(), validity);
	}

	/**
	 * Throws a message that carries validity when expiration is before activation, CTGKM0546E,
	 * after retirement, CTGKM0547E, or after destroy, CTGKM0548E. Null dates are skipped and equal
	 * dates pass. Example: expiration day 40 with retirement day 30 gives CTGKM0547E.
	 */
	private void checkDate(Date expiration, Date activation, Date retirement,Date destroy, int validity) throws KLMException {
		if (activation != null) {
			if (expiration.before(activation))
				throw new KLMException("CTGKM0546E",new Object[] { new Integer(validity) });
		}
		if (retirement != null) {
			if (expiration.after(retirement))
				throw new KLMException("CTGKM0547E",new Object[] { new Integer(validity) });
		}
		if (destroy != null)
			if (expiration.after(destroy))
				throw new KLMException("CTGKM0548E",new Object[] { new Integer(validity) });
	}

	/**
	 * Traces a DN in several X500Name forms and rebuilds it from its RDNs, highest index first. It
	 * only traces, and a DN that does not parse is traced rather than thrown.
	 */
	private void dumpDN(String dn, String text) {

		try {
			X500Name subjectName = new X500Name(dn);
			if (shouldDisplaySecretTags) {
				debug.trace("klmapi", CLASS_NAME, "dumpDN", text + " = \"" + dn+"\", X500name(..).toString="+subjectName.toString()+"\n X500Name(..).getRFC2253Name="+subjectName.getRFC2253Name()+"\n X500Name(..).RFC2253CanonicalName="+subjectName.getRFC2253CanonicalName());
			} else {
				debug.trace("klmapi", CLASS_NAME, "dumpDN", "******");
			}

			StringBuffer buf = new StringBuffer(128);
			for (int idx = subjectName.size() - 1; idx >= 0; idx--) {
				RDN rdn = subjectName.getRDN(idx);
				if (shouldDisplaySecretTags) {
					debug.trace("klmapi", CLASS_NAME, "dumpDN", "RDN["+idx+"] = toString = " + rdn.toString()+", toRFC1779String = "+rdn.toRFC1779String()+", toRFC2253String = "+rdn.toRFC2253String()+", toRFC2253String(true) = "+rdn.toRFC2253String(true)+", toRFC2253String(false) = "+rdn.toRFC2253String(false));
				} else {
					debug.trace("klmapi", CLASS_NAME, "dumpDN", "******");
				}
				buf.append(rdn.toString());
				if( idx != 0) {
					buf.append(',');
				}
			}
			debug.trace("klmapi", CLASS_NAME, "dumpDN","converted DN string="+buf+"\n X500Name(converted).getRFC2253Name="+(new X500Name(buf.toString())).getRFC2253Name()+"\n X500Name(converted).RFC2253CanonicalName="+(new X500Name(buf.toString())).getRFC2253CanonicalName());
		} catch (IOException e) {
			debug.trace("klmapi", CLASS_NAME, "dumpDN", "Error converting DN string \"" + dn + "\" to DN", e);
		}
	}


    

	/*******************************************************************************
	 * Check if the subject name stored for the certificate matches the subject
	 * name of the given X509 certificate.
	 * 
	 * @param klmCert
	 *            KLMCertificate
	 * @param cert
	 *            X509Certificate
	 * @throws KLMException
	 *             if a subject name cannot be parsed or the names do not match
	 ******************************************************************************/
	private void checkMatchingCert(KLMCertificate klmCert, X509Certificate cert)
			throws KLMException {

        debug.entry("klmapi", CLASS_NAME, "checkMatchingCert");
		
		// The stored subject string and the certificate's principal name are both parsed before
		// comparing; either failing to parse gives CTGKM0517E.
		String subjectName = klmCert.getSubjectName();
		String newName = cert.getSubjectX500Principal().getName();
		dumpDN(subjectName, "KLMCertificate.getSubjectName()");
		dumpDN(newName, "X509Certificate.getSubjectX500Principal().getName()");
		X500Name subName = null;
		X500Name subName2 = null;
		try {
			subName = new X500Name(subjectName);
			subName2 = new X500Name(newName);
		} catch (IOException ex) {
			debug.trace("klmapi", CLASS_NAME,
					"checkMatchingCert", ex);
			throw new KLMException("CTGKM0517E");
		}
		// Four comparisons are made: X500Name equality, case-insensitive string forms, RFC 2253
		// forms and RFC 1779 forms. Agreement in any one is enough.
		boolean comp1 = subName.equals(subName2);
		boolean comp2 = subName.toString().equalsIgnoreCase(subName2.toString());
		String name1_rfc2253 = subName.getRFC2253Name();
		String name2_rfc2253 = subName2.getRFC2253Name();
		boolean comp3 = name1_rfc2253.equals(name2_rfc2253);

		String name1_rfc1779 = subName.getRFC1779Name();
		String name2_rfc1779 = subName2.getRFC1779Name();
		boolean comp4 = name1_rfc1779.equals(name2_rfc1779);
		if (shouldDisplaySecretTags) {
			debug.trace("klmapi", CLASS_NAME, "checkMatchingCert",
					"X500Name.equals: " + comp1 + "X500Name.toString.equals: "
							+ comp2 + "\nrfc2253.equals: " + comp3 + " ("
							+ name1_rfc2253 + "; " + name2_rfc2253 + ")"
							+ "\nrfc1779.equals: " + comp4 + " ("
							+ name1_rfc1779 + "; " + name2_rfc1779 + ")");
		} else { 
			debug.trace("klmapi", CLASS_NAME, "checkMatchingCert", "******");
		}

		// fail only when all the comparisons are false
		if (!comp1 && !comp2 && !comp3 && !comp4) {
			if (shouldDisplaySecretTags) {
			debug.trace("klmapi", CLASS_NAME, "checkMatchingCert",
					"subject names do not match, name in cert:"
							+ subName2.getRFC2253Name()
							+ ", name in database:" + subName.getRFC2253Name());
		 } else {
			debug.trace("klmapi", CLASS_NAME, "checkMatchingCert",
					"subject names do not match, name in cert:******, name in database:******");
		 }
			throw new KLMException("CTGKM0549E");
		}

		debug.exit("klmapi", CLASS_NAME, "checkMatchingCert");
	}
	
	/*******************************************************************************
	 * Verify the key pair is belonged to the certificate
	 * 
	 * @param keys
	 *            KLMKey[]
	 * @param cert
	 *            X509Certificate
	 * @return boolean
	 * @throws KLMException
	 *             if the private key material cannot be read
	 ******************************************************************************/
	private boolean verifyKeyCert(KLMKey[] keys, X509Certificate cert)
			throws KLMException {

        debug.entry("klmapi", CLASS_NAME, "verifyKeyCert");

        PublicKey pubKey = cert.getPublicKey();

		boolean verified = false;

		Crypto crypto = null;

		// Only private key entries are tried. For each, the keystore metadata gives the Crypto
		// object and the first private key stored under the alias is checked against the
		// certificate's public key; the first pair that verifies ends the loop. Failing to read
		// the key gives CTGKM0585E, and an empty array returns false.
		for (int i = 0; i < keys.length; i++) {
			String keyType = keys[i].getType();
			if (shouldDisplaySecretTags) {
			debug.trace("klmapi", CLASS_NAME, "verifyKeyCert", "keys[" +
	        				i + "]:" + keys[i]);
			} else { 
				debug.trace("klmapi", CLASS_NAME, "verifyKeyCert", "keys[" +
        				i + "]:******");
			}
			
			// Only private keys are checked.
			if (keyType.contains(ObjectType.ObjectTypes.PRIVATE_KEY.name())) {
				PrivateKey privKey = null;
				try {
					KLMKeyStore klmStore = APIUtil.getDataStore().getKeyStoreMeta(keys[i].getKeyStoreName());
					debug.trace("klmapi", CLASS_NAME, "verifyKeyCert", "Get the keystore meta: " + klmStore);

			        crypto = new Crypto(klmStore);

					KLMKey[] privKeys = APIUtil.getDataStore()
							.getKeyMaterialByAlias(keys[i].getAlias(), ObjectType.ObjectTypes.PRIVATE_KEY);

					privKey = (PrivateKey) privKeys[0].getKeyMaterial();
					debug.trace("klmapi", CLASS_NAME, "verifyKeyCert", 
							"Get the private key material from keystore");
				} catch (Exception ex) {
					debug.trace("klmapi", CLASS_NAME, "verifyKeyCert", ex);
					throw new KLMException("CTGKM0585E", ex);
				}
				// An error inside verifyKeyPair counts as no match, so the loop goes on with the
				// next key.
				try {
					if (crypto.verifyKeyPair(privKey, pubKey)) {
						verified = true;
						break;
					}
				} catch (Exception ex) {
					// a failed verification counts as no match
				}
			}
		}

		debug.exit("klmapi", CLASS_NAME, "verifyKeyCert");

		return verified;
	}
	
	/**
	 * Delete key group list entry.
	 * 
	 * @param klmCert
	 *            The certificate within which the entries need to be deleted
	 * @exception com.ibm.tklm.common.exception.KLMException
	 *                if a group entry cannot be deleted
	 */

	private void deleteKeyGroupEntry(KLMCertificate klmCert)
			throws KLMException {
		// traversal of the key group id, form the Key Group id list.
		GroupServiceImpl groupService = new GroupServiceImpl();
		 // Each group id on the certificate is wrapped in a KLMKeyGroup carrying only its UUID and
		 // passed to the group service; the first failure stops the loop.
		 Collection<String> groups = klmCert.getCertGroupIDs();
		 debug.trace("klmapi", CLASS_NAME, "deleteKeyGroupEntry", "get cert group ids");
		 if (null != groups) {
		 		Iterator it = groups.iterator();
		        while (it.hasNext()) {
		        		String groupId = (String)it.next();
		        		debug.trace("klmapi", CLASS_NAME, "deleteKeyGroupEntry", "get cert group id" + groupId);	        
		        		KLMKeyGroup keyGroup = new KLMKeyGroup();
		        		keyGroup.setUuid(groupId);
		        		  groupService.deleteGroupEntry(klmCert, keyGroup);
		        }
		     } else {
		     	debug.trace("klmapi", CLASS_NAME, "deleteKeyGrouspEntry", "this cert does not belong to any key group");
		     	}

	}
	
	/**
	 * Reinitializes the configuration from the config file on every call and returns true only
	 * when requireHardwareProtectionForSymmetricKeys is "true" in any case; a missing value gives
	 * false. A failure to find the config location becomes a KLMException with the cause's
	 * message.
	 */
	private boolean checkCCAFlag() throws KLMException {
		 
		debug.entry("klmapi", CLASS_NAME, "checkCCAFlag");
		
		//Get the configuration file
		String configRoot=null;
		try {
			configRoot = TKLMUtil.getConfigLocation();
		} catch (Exception e) {
			throw new KLMException(e.getMessage(), e);
			
		}
		String configFile = TKLMUtil.CONFIG_FILE;

		String configName = configRoot + configFile;
		
		Config config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");

		debug.trace("klmapi", CLASS_NAME, "checkCCAFlag",
				"Initializing configuration file: " + configName);
		
		config.init(configName);
	
		Object flagObj = config.get("requireHardwareProtectionForSymmetricKeys");
		
		if (flagObj==null) {
			debug.exit("klmapi", CLASS_NAME, "checkCCAFlag", false);
			return false;
		}
	
		String flag = flagObj.toString();
		
		if (flag.equalsIgnoreCase("true")) {
			debug.exit("klmapi", CLASS_NAME, "checkCCAFlag", true);
			return true;
		}
		
		debug.exit("klmapi", CLASS_NAME, "checkCCAFlag", false);
		return false;
	}
	
	/**
	 * Reads requireSHA2Signatures the same way, but a missing setting gives true, so SHA-2
	 * signatures are the default and only a value other than "true" turns them off. Example:
	 * "false" or "no" give SHA-1 signatures.
	 */
	private boolean getUseSHA2Flag() throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "getUseSHA2Flag");
		
		//Get the configuration file
				String configRoot=null;
				try {
					configRoot = TKLMUtil.getConfigLocation();
				} catch (Exception e) {
					throw new KLMException(e.getMessage(), e);
					
				}
				String configFile = TKLMUtil.CONFIG_FILE;

				String configName = configRoot + configFile;
				
				Config config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");

				debug.trace("klmapi", CLASS_NAME, "getUseSHA2Flag",
						"Initializing configuration file: " + configName);
				
				config.init(configName);
			
				Object flagObj = config.get("requireSHA2Signatures");
				
				if (flagObj==null) {
					debug.exit("klmapi", CLASS_NAME, "getUseSHA2Flag", true);
					return true;
				}
			
				String flag = flagObj.toString();
				
				if (flag.equalsIgnoreCase("true")) {
					debug.exit("klmapi", CLASS_NAME, "getUseSHA2Flag", true);
					return true;
				}
				
				debug.exit("klmapi", CLASS_NAME, "getUseSHA2Flag", false);
				return false;
	}
	
	/**
	 * Lowers the template's key size to 1024 only on z/OS reporting os.version 01.09.00, and only
	 * for a JCERACFKS keystore, or a JCECCARACFKS keystore when CCA is off. In every other case,
	 * including missing system properties, template or keystore, the template is left as is.
	 */
	private void modifyKeyTemplateForZOS(KLMKeyStore keystore, KLMKeyTemplate template, boolean useCCA) throws KLMException
	{
		debug.entry("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS");
		
		String OSVersion = System.getProperty("os.version");
	    String OSName = System.getProperty("os.name");
	    
	    debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "OS Version: " + OSVersion);
	    debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "OS Name: " + OSName);
	    
	    if(OSName != null && OSVersion != null && template != null && keystore != null)
	    {
	        if (OSVersion.equalsIgnoreCase("01.09.00") && OSName.equalsIgnoreCase("z/OS"))
	        {	       
	            //Using System Z
	            DataStoreLocal store = APIUtil.getDataStore();
	            String keyStoreType = null;
	            
	            //Get the keystore type
	            if(keystore != null)
	            {
	            	debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Searching for metadata for keystore: " + keystore.getKeyStoreName());
	            	KLMKeyStore klms = store.getKeyStoreMeta(keystore.getKeyStoreName());
	            	
	                if(klms != null) keyStoreType = klms.getKeyStoreType();
	                else
	                {
	                	debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Keystore metadata is null");
	                }
	            }
	            else
	            {
	            	debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Keystore is null");
	            }
	            
	                debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "useCCA: " + useCCA); 
	            	debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Keystore type: " + keyStoreType);
	                //Using key size 1024
	                if(keyStoreType.equalsIgnoreCase("JCERACFKS"))
	                {
	                    debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Using key size of 1024 scenerio 1");
	                    template.setKeysize(1024);
	                }
	                else if(keyStoreType.equalsIgnoreCase("JCECCARACFKS") && !useCCA)
	                {
	                    debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Using key size of 1024 scenerio 2");
	                    template.setKeysize(1024);
	                }
	                else
	                {
	                	//Use the default key template key size
	                    debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Using default key size of " + template.getKeysize());
	                }
	                
	                debug.exit("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS");
	                return;       
	        }
	        else
	        {
	        	debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Using default key size of " + template.getKeysize());
	        	debug.exit("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS");
	        	return;
	        }
	    }
	    else
	    {
	    	debug.trace("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS", "Using default key size.");
	    	debug.exit("klmapi", CLASS_NAME, "modifyKeyTemplateForZOS");
	        return;
	    }
	}

	/**
	 * Creates a certificate request for a new key pair and stores the key pair and a self-signed
	 * certificate for it under the alias, returning the PKCS#10 request bytes. Steps: permission
	 * and argument checks, key and certificate values from templates, key generation through
	 * generateCertRequestData, hashes, digests and links, then storage under locks. Any
	 * KLMException is audited before being rethrown.
	 */
	@Override
	public byte[] generateCertRequest(KLMUserSession user, String appUsage,
			String alias, String keyStoreName, String commonName, String ou,
			String organization, String locality, String state,
			String zipcode, String country, int validity, KLMKeyStore keystore, String algorithm)
			throws KLMException {
		String auditAction = "addKeyStoreEntry";
		try {
			// do security checks with user and appUsage
			
			KLMDeviceType dType = APIUtil.validateCertUsage(appUsage);
			KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);	
			authService.checkPermission(user, KLMOperation.CertRequest_Create, dtypeObj);
			
			// Example: a 257-character common name gives CTGKM0940E and a blank one CTGKM0516E;
			// both checks run after the permission check.
			if (commonName == null || commonName.trim().length() == 0)
				throw new KLMException("CTGKM0516E");
			if (commonName.length() > 256)
				throw new KLMException("CTGKM0940E");
			if (alias == null || alias.trim().length() == 0)
				throw new KLMException("CTGKM0515E");
				
			if (appUsage == null)
				throw new KLMException("CTGKM0514E");
			
			validateAliasSlashAndSingleQuote(alias);
					
			DataStoreLocal dataStore = APIUtil.getDataStore();
			KLMDeviceType result = dataStore.lookupDeviceType(appUsage);
			int devTypeInt;
			// A base family value of 3 sets devTypeInt to 3; otherwise the device type's own
			// instance id is used. -1 later means no device type is set on the objects.
			if (result.getBaseDeviceFamily() == 3) {
				// use Spike device type using key metadata defaults for Spike
				// to create the KLM Key
				devTypeInt = 3;
			} else {
				devTypeInt = result.getInstanceId();
			}
			if (validity < 1)
				throw new KLMException("CTGKM0527E",
						new Object[] { Integer.valueOf(validity) });

			alias = alias.trim();
			
			TemplateService templateService = ServiceFactory.getTemplateService();
			KLMKeyTemplate keyTemplate = null;
			if(algorithm.equalsIgnoreCase("ECDSA"))
			{
				keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_EC_KEY_METADATA_DEFAULTS");
			}
			else if (appUsage.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE
					.getDeviceTypeName())
					|| appUsage.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient
							.getDeviceTypeName())) {
				keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_KEY_METADATA_SPIKE");
			} 
			else {
				keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");
			}

			// The CCA flag affects both the z/OS key size adjustment and whether the key pair is
			// generated here.
			boolean useCCA = checkCCAFlag();
			//Modify template for ZOS on old measure.
			modifyKeyTemplateForZOS(keystore, keyTemplate, useCCA);
			boolean useRSA = getUseRSA(keyTemplate);
			String keyType = keyTemplate.getKeyType();
			// Creation Date
			Date currentDate = new Date();
			KLMKey klmPubKey = setUpKeyValues(appUsage, keystore, currentDate,
					keyType, false, validity, useCCA, algorithm);
			KLMKey klmPrivKey = setUpKeyValues(appUsage, keystore, currentDate,
					keyType, true, validity, useCCA, algorithm);
			KLMCertificate klmCert = setUpCertificateValues(appUsage,
					currentDate, commonName, ou, organization, locality, state,
					zipcode, country, validity);
			// Example: validity 365 gives 365 * 86,400,000 = 31,536,000,000 ms; the L suffix makes
			// the product long, so the deactivation falls 365 days after currentDate. The same
			// date is set on the certificate and both keys.
			Date expirationDate = new Date(currentDate.getTime() + validity
					* 86400000L);
			klmCert.setDeactivationDate(expirationDate);
			klmPubKey.setDeactivationDate(expirationDate);
			klmPrivKey.setDeactivationDate(expirationDate);
						
			if (devTypeInt != -1) {
				klmPubKey.setDeviceType(devTypeInt);
				klmPrivKey.setDeviceType(devTypeInt);
				klmCert.setDeviceType(devTypeInt);
			}

			//Pull the KLMKeyStore from the DB
			KLMKeyStore klmStore = APIUtil.getKeyStore(APIUtil.getDataStore(), keystore);

	        Crypto crypto = new Crypto(klmStore);

			// The private key gets a copy of the keystore password, so the array held by the
			// keystore object is not shared with the key.
			char[] pwd = klmStore.getKeyStorePwd();
			pwd = pwd.clone();
			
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
			if(klmCert.getDescription() == null)
				klmCert.setDescription("TKLM generateCertificateRequest");
			
			KeyPair keyPair=null;
			// Only the CCA path generates the key pair here, sized from the public key's length;
			// otherwise the request factory generates it inside generateCertRequestData.
			if(useCCA){
				keyPair=crypto.generateIBMJCECCAKeyPair(klmPubKey.getLength());	
			}
			
			byte[] csr = generateCertRequestData(klmCert, klmPubKey,
					klmPrivKey, currentDate, useRSA, useCCA, keyPair);
			
			// Hashes and digests need key material, so they are computed after
			// generateCertRequestData has filled it in.
			byte[] pubKeyHashValue = crypto.calculateHashValue(klmPubKey.getKeyMaterial());
			klmPubKey.setHashValue(pubKeyHashValue);
			
			byte[] privKeyHashValue = crypto.calculateHashValue(klmPrivKey.getKeyMaterial());
			klmPrivKey.setHashValue(privKeyHashValue);
			
			klmPubKey.setKeyFormat(KeyFormat.X509);
			klmPrivKey.setKeyFormat(KeyFormat.PKCS8);
			
			APIUtil.recordDigest(klmPubKey.getKeyMaterial(), null, klmPubKey, null, klmStore);
			APIUtil.recordDigest(klmPrivKey.getKeyMaterial(), null, klmPrivKey, null, klmStore);
			
			linkObjects(klmCert, klmPrivKey, klmPubKey);
			
			//digest
			byte[] hashData = crypto.calculateHashValue(klmCert.getCertificateMaterial().getSignature(), "SHA256");
			klmCert.setHashValue(hashData);
			
			if (appUsage.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKE.getDeviceTypeName())
					|| appUsage.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
				klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
			}
			
			// Creating the certificate must not run at the same time
			// as a backup or restore operation: take the backup/restore
			// read lock and the key/certificate write lock
			{
				debug.trace("KLMLOCKS", CLASS_NAME, "generateCertRequest",
						"acquire locks");
				KLMLock.tryLocks(new KLMLock[] { KLMLock.backupRestoreReadLock,
						KLMLock.keyCertWriteLock });
				try {

					// TKLM requests and/or user requests that this certificate be
					// treated as not trusted
					// if it will be used to authenticate to TKLM
					if (appUsage.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName())
							|| appUsage.equalsIgnoreCase(KLMDeviceType.DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
						klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
					}

					try {
						if (shouldDisplaySecretTags) {
		     	 		 debug.trace("klmapi", CLASS_NAME, "generateCertRequest", "klmcert (incomplete) =" + klmCert.toString() + 
		     	 				 		"\n klm private key =" + klmPrivKey.toString() + "\n klm public key =" + klmPubKey.toString());
						} else { 
							debug.trace("klmapi", CLASS_NAME, "generateCertRequest", "******");

						}
						
						 // The certificate and both keys are stored in one call; two success
						 // audits follow, one for the keystore entry and one for the certificate
						 // metadata.
						 APIUtil.getKMIPDataStore().createCertificate(klmCert,
								klmPrivKey, klmPubKey);
						auditSuccess("addKeyStoreEntry", alias, keyStoreName);
						auditSuccess("createCertificateMetaData", alias,
								keyStoreName);

					} catch (DuplicateKeyException ex) {
						debug.trace("klmapi", CLASS_NAME,
								"generateCertRequest", ex);
						// this is a duplicate entry - use the keystore name for
						// audit
						// if user did not specify a location.
						String storeName = klmStore.getKeyStoreLocation();
						if (storeName == null)
							storeName = klmStore.getKeyStoreName();
							
						auditFailure("addKeyStoreEntry", pr2.getString("alias")
								+ ":" + alias, storeName,
								ex.getLocalizedMessage());
						throw new KLMException("CTGKM0592E",
								new Object[] { alias });
					} catch (KLMException e) {
						// Other store failures switch the audit action to
						// createCertificateMetaData before rethrowing, so the outer handler
						// records that action.
						debug.trace("klmapi", CLASS_NAME,
								"generateCertRequest", e);
						auditAction = "createCertificateMetaData";
						throw e;
					}

				} finally {

					debug.trace("KLMLOCKS", CLASS_NAME,
							"generateCertRequest", "release locks");
					KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock,
							KLMLock.backupRestoreReadLock });
				}

			}
		
			return csr;
		} catch (KLMException e) {
			// For an internal database error, message CTGKM0506E, the audit records the wrapped
			// cause rather than the wrapper.
			Throwable excpt = e;
			if ("CTGKM0506E".equals(e.getMessageID()))
				excpt = e.getCause();

			debug.trace("klmapi", CLASS_NAME, "generateCertRequest",
					"exit with error: Audit Failure: action=" + auditAction
							+ ", alias=" + alias + ", keyStoreName="
							+ keyStoreName + ", Exception: " + excpt.toString());			

			auditFailure(auditAction, alias, keyStoreName, excpt);
			throw e;

		} 

	}
	
	/**
	 * Refuses an alias containing a backslash, a forward slash or a single quote with CTGKM0928E.
	 * Example: "tape/1" and "it's" are refused, "tape_1" passes.
	 */
	private void validateAliasSlashAndSingleQuote(String alias) throws KLMException {
		// Check if alias contains back slash
		int slashIndex = alias.indexOf("\\");
		
		if (slashIndex != -1) {
			throw new KLMException("CTGKM0928E");
		}
					
		// Check if alias contains forward slash
		slashIndex = alias.indexOf('/');
		
		if (slashIndex != -1) {
			throw new KLMException("CTGKM0928E");
		}
					
		// Check if alias contains single quote
		int singleQuoteIndex = alias.indexOf("\'");
		
		if (singleQuoteIndex != -1) {
			throw new KLMException("CTGKM0928E");
		}
	}
	



	/**
	 * Performs authorization and generates self signed cert.
	 */
	@Override
	public PkSsCertificate generateSelfSignedCertificate(KLMUserSession user,
			String applicationName, String alias, String commonName,
			String ou, String organization, String locality, String state,
			String zipcode, String country, int validity, KLMKeyStore keystore,
			String algorithm) throws KLMException {
		// Most argument problems are gathered into message as comma-separated parts and reported
		// together as one CTGKM0525E; the family 12 case and the alias character check throw at
		// once.
		debug.entry("klmapi", CLASS_NAME , "generateSelfSignedCertificate");

		StringBuffer message = new StringBuffer();
		if (applicationName == null) {
			message.append(", " + pr2.getString("appUsageNotSpecified"));
		}

		KLMDeviceType dType = APIUtil.validateCertUsage(applicationName);
		// Authorization
		KLMResource dtypeObj = null;

		// KMIP sessions are checked against a KMIP resource with no object, other sessions against
		// the usage's device type.
		if (user instanceof KMIPUserSession) {
			debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "User is kmip user");
			dtypeObj = new KMIPResourceObject(null);
		} else {
			dtypeObj = new KLMDeviceTypeObject(dType);
		}
		authService.checkPermission(user, KLMOperation.Certificate_Create, dtypeObj);			
		DataStoreLocal dataStore = APIUtil.getDataStore();
		KLMDeviceType result = dataStore.lookupDeviceType(applicationName);
		int devTypeInt;
		// A base family value of 3 sets devTypeInt to 3, as in generateCertRequest; otherwise the
		// instance id is used.
		if(result.getBaseDeviceFamily() == 3) {
			devTypeInt = 3;
		} else {
			devTypeInt = result.getInstanceId();
		}	
	
		// Base family 12, which the audit text calls a GPFS device, cannot get a self-signed
		// certificate.
		if (result.getBaseDeviceFamily() == 12) {
			debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "Found GPFS type Device");
			auditFailure("addKeyStoreEntry", "Cannot generate self signed certificate for GPFS Device",
					"",	"Cannot generate self signed certificate for GPFS Device");

			throw new KLMException(pr.getString("CTGKM3112E") + message.toString());
		}

		if (alias == null) {
			message.append(", " + pr2.getString("certAliasNotSpecified"));
		}
		validateAliasSlashAndSingleQuote(alias);
		// strip leading / trailing spaces from  alias name
		alias = alias.trim();

		if (commonName == null || commonName.trim().length() == 0) {
			message.append(", " + pr2.getString("certAliasNotSpecified"));
		} else { 
			if (commonName.length() > 256) {
				message.append(", " + pr.getString("CTGKM0941I"));
			}
		}

		if (validity <= 0) {
			message.append(", " + pr2.getString("validity") + "=" + validity);
		}

		if (keystore == null) { 
			message.append(", " + "key store cannot be null");
		}
		X500Name subjectName = null;

		// Unlike getSubjectName, this DN includes postalCode when a zipcode is given.
		StringBuffer sb = new StringBuffer();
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
			if (shouldDisplaySecretTags) {
                debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", 
						", cn=" + commonName + 
                        ", ou=" + ou + 
						", o=" + organization + 
						", locality=" + locality + 
                        ", state=" + state + 
						", zipcode=" + zipcode + 
						", country =" + country);
            } else {
                debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", 
						", cn= ******" +
                        ", ou= ******" + 
						", o=" + organization + 
						", locality=" + locality + 
                        ", state=" + state + 
						", zipcode=" + zipcode + 
						", country =" + country);
            }            
            subjectName = new X500Name(sb.toString());

			if (shouldDisplaySecretTags) {
                debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "X500name=" + sb.toString());
            } else {
                debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "X500name=******");
            }
		} catch (IOException ex) {
			debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", ex);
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
				if (APIUtil.getDataStore().lookupCertificateByAlias(alias,
						keyStoreName) != null) {
					message.append(", " + pr2.getString("aliasExists") + ":"
							+ alias);
				}
			}
		}

		// A leading comma is dropped before the message is traced, audited and thrown. Once this
		// check passes, subjectName has been parsed and the keystore name is known.
		if (message.length() > 0) {
			if (message.charAt(0) == ',')
				message.deleteCharAt(0);

			if (shouldDisplaySecretTags) {
				debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "Invalid parameters: " + message);
			} else {
					debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "Invalid parameters: ******");
			}

			auditFailure("addKeyStoreEntry",
					pr2.getString("alias") + ":" + alias, keyStoreName,
					pr.getString("CTGKM0525E") + message.toString());

			throw new KLMException(pr.getString("CTGKM0525E")
					+ message.toString());
		}

		TemplateService templateService = ServiceFactory.getTemplateService();
		KLMCertificateTemplate certTemplate = null;
		KLMKeyTemplate keyTemplate = null;
		
		if (algorithm.equalsIgnoreCase("ECDSA")) {
			certTemplate = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
			keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_EC_KEY_METADATA_DEFAULTS");
			// The configured EC size, when set, replaces the EC template's key size.
			if (useThisECKeySize != -1) {
				keyTemplate.setKeysize(useThisECKeySize);
			}
		} else if (applicationName.equalsIgnoreCase(DefaultDeviceType.SPIKE.getDeviceTypeName()) ||
		           applicationName.equalsIgnoreCase(DefaultDeviceType.SPIKEClient.getDeviceTypeName())) {
			certTemplate = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_SPIKE");
			keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_KEY_METADATA_SPIKE");
		} else {
			certTemplate = (KLMCertificateTemplate)templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");
			keyTemplate = (KLMKeyTemplate)templateService.getTemplate("KLM_KEY_METADATA_DEFAULTS");
		}
	
		boolean useCCA = checkCCAFlag();
		modifyKeyTemplateForZOS(keystore, keyTemplate, useCCA);

		Date currentDate = new Date();
		Date exDate = new Date(currentDate.getTime() + validity * 24 * 60 * 60 * 1000L);

		KLMKey klmPubKey = APIUtil.fillInWithKeyTemplate(keyTemplate, currentDate, currentDate, exDate);
		KLMKey klmPrivKey = APIUtil.fillInWithKeyTemplate(keyTemplate, currentDate, currentDate, exDate);
		
		KLMCertificate klmCert = APIUtil.fillInWithCertTemplate(certTemplate, currentDate, currentDate, exDate);
		if (applicationName.equalsIgnoreCase(DefaultDeviceType.SPIKEClient.getDeviceTypeName()) ||
		    applicationName.equalsIgnoreCase(DefaultDeviceType.SSLClient.getDeviceTypeName()) ) {
			klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
		}
		// The subject is passed to the factory in RFC 2253 form.
		String subjectDN = subjectName.getRFC2253Name();
		Date notBefore = currentDate;
		boolean useShortSubjectKId = false;
		String provider = "IBMJCE";			
		// The key algorithm name is resolved for the IBMJCE provider and written to both keys,
		// which also take the template key size.
		String keyAlgorithm = keyTemplate.getKeyAlg(provider);
		int keysize = keyTemplate.getKeysize();
        klmPubKey.setAlgorithm(keyAlgorithm);
        klmPrivKey.setAlgorithm(keyAlgorithm);
    	klmPubKey.setType(ObjectType.ObjectTypes.PUBLIC_KEY.name());
    	klmPrivKey.setType(ObjectType.ObjectTypes.PRIVATE_KEY.name());
    	klmPubKey.setLength(keysize);
    	klmPrivKey.setLength(keysize);

		PkSsCertificate sscert = null;
		String signAlg = null;

		boolean useSHA2 = getUseSHA2Flag();

		try {
            // EC and non-CCA RSA pass a null key pair, so the factory generates the keys; only CCA
            // generates the pair first, with the IBMJCECCA provider. validity is passed as the
            // number of days.
            if(klmPrivKey.getAlgorithm().startsWith("EC")) {
                if (useSHA2) {
                    signAlg = "SHA256withECDSA";
                    if (autoScaleSignatureHashSize) {
                        if (keysize > 256) {
                            signAlg = (keysize>384) ? "SHA512withECDSA" : "SHA384withECDSA";
                        }
                    }
                }
                else {
                    signAlg = "SHA1withECDSA";
                }
                sscert = PkSsCertFactory.newSsCert(keysize,"EC",signAlg,
                                                   subjectDN,validity, notBefore,
                                                   useShortSubjectKId, null, null, null,
                                                   provider, null, false, DEFAULT_PROVIDER);

            } else if (useCCA) {
                if (useSHA2) {
                    signAlg = "SHA256withRSA";
                }
                else {
                    signAlg = "SHA1withRSA";
                }
                
                Crypto crypto = new Crypto(klmStore);
                KeyPair keyPair = crypto.generateIBMJCECCAKeyPair(keysize);
                
                provider = "IBMJCECCA";
                sscert = PkSsCertFactory.newSsCert(keysize,"RSA",signAlg,
                        subjectDN,validity, notBefore,
                        useShortSubjectKId, null, null, null,
                        provider, keyPair, false, DEFAULT_PROVIDER);

            } else {
                if (useSHA2) {
                    signAlg = "SHA256withRSA";
                }
                else {
                    signAlg = "SHA1withRSA";
                }
                sscert = PkSsCertFactory.newSsCert(keysize, "RSA", signAlg,
                                                   subjectDN,validity, notBefore,
                                                   useShortSubjectKId, null, null, null,
                                                   provider, null, false, DEFAULT_PROVIDER);

            }				
		} catch (PkRejectionException ex) {
			debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", ex);
			String storeName = klmStore.getKeyStoreLocation();
			if (storeName == null)
				storeName = klmStore.getKeyStoreName();

			auditFailure("addKeyStoreEntry",
					pr2.getString("alias") + ":" + alias, storeName,
					ex.getLocalizedMessage());

			throw new KLMException(ex);
		}


		// Keys and certificate are read back from the factory result.
		PrivateKey privateKey = sscert.getKey();
		PublicKey publicKey = sscert.getPublicKey();

		X509Certificate cert = sscert.getCertificate();

		Crypto crypto = new Crypto(klmStore);

		if (shouldDisplaySecretTags) {
			debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "generated certificate is  " + cert.toString());
		} else {
            debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "generated certificate is  ******");
        }

		// The private key gets the keystore password array itself, not a copy.
		char[] pwd = klmStore.getKeyStorePwd();
		Date expirationDate = cert.getNotAfter();

		klmPubKey.setAlias(alias);
		klmPubKey.setKeyStoreUuid(klmStore.getKeyStoreUuid());
		klmPubKey.setKeyStoreName(klmStore.getKeyStoreName());

		// All three objects take the certificate's notAfter as deactivation date, replacing the
		// template value.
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

		klmCert.setAlias(alias);
		klmCert.setKeyStoreUuid(klmStore.getKeyStoreUuid());
		klmCert.setDeactivationDate(expirationDate);
		klmCert.setIssuerName(cert.getIssuerDN().getName().toString());
		klmCert.setSubjectName(cert.getSubjectDN().getName().toString());
		klmCert.setKeyStoreName(klmStore.getKeyStoreName());

        klmCert.setSerialNumber(cert.getSerialNumber());

		klmCert.setCertificateMaterial(cert);
		klmCert.setCertificateType(new Type(new TypeValue(CertificateType.X509.ordinal())));
		klmCert.setDigitalSignatureAlgorithm(cert.getSigAlgName());

        klmCert.setAlgorithm(keyAlgorithm);
        klmCert.setLength(keysize);
        
        // The certificate's hash value is a SHA-256 hash of its signature, and the encoded length
        // and digest are recorded below.
        byte[] hashData = crypto.calculateHashValue(cert.getSignature(), "SHA256");
    	klmCert.setHashValue(hashData);


		APIUtil.recordDigest(klmPubKey.getKeyMaterial(), null, klmPubKey, null, klmStore);
		APIUtil.recordDigest(klmPrivKey.getKeyMaterial(), null, klmPrivKey, null, klmStore);
		try {
			byte[] encodedCert = klmCert.getCertificateMaterial().getEncoded();
			klmCert.setCertificateLength(encodedCert.length);
			APIUtil.recordDigest(null, encodedCert, klmCert, null ,klmStore);
		} catch (CertificateEncodingException e1) {
			debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", e1);
			throw new KLMException(e1);
		}


		// Links give the three objects UUIDs and connect private key to public key and public key
		// to certificate.
		linkObjects(klmCert, klmPrivKey, klmPubKey);

        // Device types are set only when a real id was found; -1 leaves the template values.
        if (devTypeInt != -1) {
        	klmPubKey.setDeviceType(devTypeInt);
        	klmPrivKey.setDeviceType(devTypeInt);
        	klmCert.setDeviceType(devTypeInt);
        }
		
		debug.trace("KLMLOCKS", CLASS_NAME , "generateSelfSignedCertificate", "acquire locks");
		KLMLock.tryLocks(new KLMLock[] {KLMLock.backupRestoreReadLock, KLMLock.keyCertWriteLock});
		
		try {	
			if (applicationName.equalsIgnoreCase(DefaultDeviceType.SSLClient.getDeviceTypeName()) ||
			    applicationName.equalsIgnoreCase(DefaultDeviceType.SPIKEClient.getDeviceTypeName()) ) {
				klmCert.setTrusted(KLMCertificate.NOT_TRUSTED);
			}
            try {
				if (shouldDisplaySecretTags) {
                	debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "klmcert =" + klmCert.toString());
                	debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "klm private key =" + klmPrivKey.toString());
                	debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "klm public key =" + klmPubKey.toString());
				} else {
                	debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "klmcert =******");
                	debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "klm private key =******");
                	debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "klm public key =******");
				}
            	APIUtil.getKMIPDataStore().createCertificate(klmCert,
            			klmPrivKey, klmPubKey);
            	debug.trace("KLMLOCKS", CLASS_NAME , "generateSelfSignedCertificate", "certificate added for device type : " + dType.getName());                	
				// For SSLSERVER the certificate is added to this host's agent truststore inside
				// the locks; here an unknown host fails the operation with CTGKM0592E.
				if (dType.getName().equalsIgnoreCase("SSLSERVER")) {
					KMTMultiMasterInstance myInstance = dataStore.getInstanceForIpHostName(InetAddress.getLocalHost().getHostName());
					debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "Adding SSL certificate to Agent trust store.");
					X509Certificate trustedCert = klmCert.getCertificateMaterial();
					insertAgentTruststoreCertificate(myInstance.getInstanceId(),alias,trustedCert);
					debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", "Succefully added SSL certificate to Agent trust store.");
				}
            } catch (UnknownHostException ex) {
                debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", ex);
                String storeName = klmStore.getKeyStoreLocation();
                if (storeName == null)
                    storeName = klmStore.getKeyStoreName();

                auditFailure("addKeyStoreEntry",
                        pr2.getString("alias") + ":" + alias, storeName,
                        ex.getLocalizedMessage());

                throw new KLMException("CTGKM0592E", new Object[]{alias});

            } catch (DuplicateKeyException ex) {
                debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", ex);
                String storeName = klmStore.getKeyStoreLocation();
                if (storeName == null)
                    storeName = klmStore.getKeyStoreName();

                auditFailure("addKeyStoreEntry",
                        pr2.getString("alias") + ":" + alias, storeName,
                        ex.getLocalizedMessage());

                throw new KLMException("CTGKM0592E", new Object[]{alias});

            } catch (TklmDataStoreException ex) {
                debug.trace("klmapi", CLASS_NAME , "generateSelfSignedCertificate", ex);
                String storeName = klmStore.getKeyStoreLocation();
                if (storeName == null)
                    storeName = klmStore.getKeyStoreName();

                auditFailure("addKeyStoreEntry",
                        pr2.getString("alias") + ":" + alias, storeName,
                        ex.getLocalizedMessage());

                throw new KLMException(ex);
            }
        } finally {
			debug.trace("KLMLOCKS", CLASS_NAME , "generateSelfSignedCertificate", "release locks");
			KLMLock.unlock(new KLMLock[] {KLMLock.keyCertWriteLock, KLMLock.backupRestoreReadLock});	
		}

        String storeName = klmStore.getKeyStoreLocation();
		if (storeName == null)
			storeName = klmStore.getKeyStoreName();

		// The success audit carries the alias and the keystore location, or its name when no
		// location is set.
		auditSuccess("addKeyStoreEntry", pr2.getString("alias") + ":" + alias,
				storeName,
				pr.getFormattedString("CTGKM0503I", new Object[] {
						alias, klmStore.getKeyStoreName() }));

		debug.exit("klmapi", CLASS_NAME ,"generateSelfSignedCertificate");
		return sscert;
	}


	/**
	 * Adds a trusted truststore entry for the alias on the given instance only when none exists;
	 * an existing entry is left unchanged.
	 */
	private void insertAgentTruststoreCertificate(String instId, String alias, X509Certificate cert)
	throws KLMException{
		debug.entry("klmapi", CLASS_NAME ,"insertAgentTruststoreCertificate(String, String, X509Certificate)");
		TrustoreEntry trustore = APIUtil.getDataStore().getAgentTrustoreEntryForInstanceWithAlias(instId, alias);
		if (trustore == null) {
			debug.trace("KLMLOCKS", CLASS_NAME , "insertAgentTruststoreCertificate", "creating truststore entry.");
			trustore = new TrustoreEntry();
			trustore.setAliasName(alias);
			trustore.setCert(cert);
			trustore.setInstanceId(instId);
			trustore.setTrusted(true);
			APIUtil.getDataStore().createAgentTruststoreEntry(trustore);
			debug.trace("KLMLOCKS", CLASS_NAME , "insertAgentTruststoreCertificate", "successfully created truststore entry.");
		}
        debug.exit("klmapi", CLASS_NAME ,"insertAgentTruststoreCertificate(String, String, X509Certificate)");
    }


	/**
	 * Lists certificates that expire between now and days ahead, for one named device type the
	 * caller may list or for every device type the caller can list. Returns null when the caller
	 * can list no device type; at most 1000 certificates are requested.
	 */
	@Override
	public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user,
			int days, String owner, Integer notify, String deviceType)
			throws KLMException {
		debug.entry("klmapi", CLASS_NAME,
				"getToBeExpiredCertificates(KLMUserSession, int, String, Integer, String)");
		Collection<String> deviceTypeCol = new ArrayList<String>();
		if (deviceType != null) {

			String devTypeStr = deviceType;
			KLMDeviceType dType = new KLMDeviceType();
			dType.setName(devTypeStr);
			KLMResource res = new KLMDeviceTypeObject(dType);
			authService.checkPermission(user, KLMOperation.Certificate_List,
					res);
			deviceTypeCol.add(devTypeStr);
		} else {
			Collection<KLMResource> resources = authService
					.getAccessibleResources(user,
							KLMOperation.Certificate_List);
			if (resources == null || resources.isEmpty()) {
				return null;
			}
			Iterator it = resources.iterator();
			while (it.hasNext()) {
				KLMDeviceTypeObject temp = (KLMDeviceTypeObject) it.next();
				deviceTypeCol.add(temp.getDeviceType().getName());
			}
		}

		Date startDate = new Date();
		// Example: days 30 gives an end date 2,592,000,000 ms after now; the start argument of the
		// search is null.
		Date endDate = new Date(startDate.getTime() + (days * 24 * 60 * 60 * 1000L));

		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);

		String[] deviceTypes = deviceTypeCol.toArray(new String[0]);
		return APIUtil.getDataStore().searchToBeExpiredCertificates(null,
				endDate, owner, notify, 1000,
				deviceTypes);
	}

	/**
	 * Paged form of the single-device-type variant; offset, count, sortCol, filters, needCount and
	 * cntHolder go to the data store unchanged.
	 */
	@Override
	public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user,
			int days, String owner, Integer notify, String deviceType,
			int offset, int count, String sortCol,
			Map<String, String> filters, boolean needCount,
			CountHolder cntHolder) throws KLMException {
		debug.entry("klmapi", CLASS_NAME,
				"getToBeExpiredCertificates(KLMUserSession, int, String, Integer, String, int, String, Map, boolean, CountHolder )");
		Collection<String> deviceTypeCol = new ArrayList<String>();
		if (deviceType != null) {
			String devTypeStr = deviceType;
			KLMDeviceType dType = new KLMDeviceType();
			dType.setName(devTypeStr);
			KLMResource res = new KLMDeviceTypeObject(dType);
			authService.checkPermission(user, KLMOperation.Certificate_List,
					res);
			deviceTypeCol.add(devTypeStr);
		} else {
			Collection<KLMResource> resources = authService
					.getAccessibleResources(user,
							KLMOperation.Certificate_List);
			if (resources == null || resources.isEmpty()) {
				return null;
			}
			Iterator it = resources.iterator();
			while (it.hasNext()) {
				KLMDeviceTypeObject temp = (KLMDeviceTypeObject) it.next();
				deviceTypeCol.add(temp.getDeviceType().getName());
			}
		}

		Date startDate = new Date();
		Date endDate = new Date(startDate.getTime() + (days * 24 * 60 * 60 * 1000L));

		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);
		String[] deviceTypes = deviceTypeCol.toArray(new String[0]);

		return APIUtil.getDataStore().searchToBeExpiredCertificates(null,
				endDate, owner, notify, count, deviceTypes, offset, sortCol,
				filters, needCount, cntHolder);
	}

	/**
	 * Each named device type is checked in turn; one failure aborts the whole call.
	 */
	@Override
	public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user,
			int days, String owner, Integer notify, String[] deviceTypes)
			throws KLMException {

		debug.entry("klmapi", CLASS_NAME,
				"getToBeExpiredCertificates(KLMUserSession, int, String, Integer, String)");

		Collection<String> deviceTypeCol = new ArrayList<String>();
		if (deviceTypes != null) {
			for (int i = 0; i < deviceTypes.length; i++) {
				KLMDeviceType dType = new KLMDeviceType();
				dType.setName(deviceTypes[i]);
				KLMResource res = new KLMDeviceTypeObject(dType);
				authService.checkPermission(user,
						KLMOperation.Certificate_List, res);
				deviceTypeCol.add(deviceTypes[i]);
			}
		} else {
			Collection<KLMResource> resources = authService
					.getAccessibleResources(user,
							KLMOperation.Certificate_List);
			if (resources == null || resources.isEmpty()) {
				return null;
			}
			Iterator it = resources.iterator();
			while (it.hasNext()) {
				KLMDeviceTypeObject temp = (KLMDeviceTypeObject) it.next();
				deviceTypeCol.add(temp.getDeviceType().getName());
			}
		}

		Date startDate = new Date();
		Date endDate = new Date(startDate.getTime() + days * 24 * 60 * 60
				* 1000L);

		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);

		String[] deviceTypesArray = deviceTypeCol.toArray(new String[0]);

		return APIUtil.getDataStore().searchToBeExpiredCertificates(null,
				endDate, owner, notify, 1000,
				deviceTypesArray);
	}

	/**
	 * Paged form of the array variant with the same permission handling.
	 */
	@Override
	public List<KLMCertificate> getToBeExpiredCertificates(KLMUserSession user,
			int days, String owner, Integer notify, String[] deviceTypes,
			int offset, int count, String sortCol,
			Map<String, String> filters, boolean needCount,
			CountHolder cntHolder) throws KLMException {
		debug.entry("klmapi", CLASS_NAME,
				"getToBeExpiredCertificates(KLMUserSession, int, String, Integer, String)");

		Collection<String> deviceTypeCol = new ArrayList<String>();
		if (deviceTypes != null) {
			for (int i = 0; i < deviceTypes.length; i++) {
				KLMDeviceType dType = new KLMDeviceType();
				dType.setName(deviceTypes[i]);
				KLMResource res = new KLMDeviceTypeObject(dType);
				authService.checkPermission(user,
						KLMOperation.Certificate_List, res);
				deviceTypeCol.add(deviceTypes[i]);
			}
		} else {
			Collection<KLMResource> resources = authService
					.getAccessibleResources(user,
							KLMOperation.Certificate_List);
			if (resources == null || resources.isEmpty()) {
				return null;
			}
			Iterator it = resources.iterator();
			while (it.hasNext()) {
				KLMDeviceTypeObject temp = (KLMDeviceTypeObject) it.next();
				deviceTypeCol.add(temp.getDeviceType().getName());
			}
		}

		Date startDate = new Date();
		Date endDate = new Date(startDate.getTime() + days * 24 * 60 * 60
				* 1000L);

		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);

		String[] deviceTypesArray = deviceTypeCol.toArray(new String[0]);

		return APIUtil.getDataStore().searchToBeExpiredCertificates(null,
				endDate, owner, notify, count, deviceTypesArray, offset,
				sortCol, filters, needCount, cntHolder);
	}

	/**
	 * Searches certificates whose metadata indicates an associated private
	 * key.
	 */
	@Override
	public Collection<KLMCertificate> searchCertificatesWithPrivateKey(
			KLMUserSession user, KLMCertificate certTemplate)
			throws KLMException {
		debug.entry("klmapi", CLASS_NAME,
				"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");

		// Without a UUID, permission is checked up front per device type or the template is filled
		// with all listable types. With a UUID, permission is checked after the search against the
		// device types of the first result, or DestroyedObj_List when nothing is found. The
		// template's device types are rewritten.
		if (certTemplate.getUUID() == null) {
			List<Integer> devTypeList = certTemplate.getDeviceTypes();
			if (devTypeList != null && !devTypeList.isEmpty()) {
				Iterator it = devTypeList.iterator();
				while (it.hasNext()) {
					KLMDeviceType dType = new KLMDeviceType();
					dType.setInstanceId(((Integer) it.next()).intValue());
					KLMResource res = new KLMDeviceTypeObject(dType);
					authService.checkPermission(user,
							KLMOperation.Certificate_List, res);
				}
			} else {
				debug.trace(
						"klmapi",
						CLASS_NAME,
						"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
						"device type is not set");
				Collection<KLMResource> resources = authService
						.getAccessibleResources(user,
								KLMOperation.Certificate_List);
				debug.trace(
						"klmapi",
						CLASS_NAME,
						"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
						"get the list of accessible device types " + resources);
				if (resources == null || resources.isEmpty()) {
					return null;
				}
				devTypeList = new ArrayList<Integer>();
				Iterator it = resources.iterator();
				while (it.hasNext()) {
					KLMDeviceTypeObject temp = (KLMDeviceTypeObject) it.next();
					devTypeList.add(Integer.valueOf(temp.getDeviceType()
							.getInstanceId()));
				}
				debug.trace(
						"klmapi",
						CLASS_NAME,
						"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
						"set device types in cert template " + devTypeList);
			}
			devTypeList = APIUtil.getDeviceTypeIntList(devTypeList);
			certTemplate.setDeviceTypes(devTypeList);
		}
		try {
			Collection<KLMCertificate> result = APIUtil.getDataStore()
					.searchCertificatesMetaWithPrivateKey(certTemplate, null);
			if (result == null) {
				result = new ArrayList<KLMCertificate>(0);
			}
			if (certTemplate.getUUID() != null) {
				if ((result != null) && (!result.isEmpty())) {
					KLMCertificate cer = (KLMCertificate) result.iterator()
							.next();
					List deviceTypeList = cer.getDeviceTypes();
					if (deviceTypeList != null && !deviceTypeList.isEmpty()) {
						Iterator it = deviceTypeList.iterator();
						while (it.hasNext()) {
							int devType = ((Integer) it.next()).intValue();
							KLMDeviceType dType = new KLMDeviceType();
							dType.setInstanceId(devType);
							KLMDeviceTypeObject dobj = new KLMDeviceTypeObject(
									dType);
							authService.checkPermission(user,
									KLMOperation.Certificate_List, dobj);
						}
					}
				} else {
					debug.trace(
							"klmapi",
							CLASS_NAME,
							"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
							"this KLMCert has no device type");
					authService.checkPermission(user,
							KLMOperation.DestroyedObj_List, null);
				}
			}

			return result;
		} catch (TklmDataStoreException ex) {
			debug.trace(
					"klmapi",
					CLASS_NAME,
					"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
					ex);
			throw ex;
		} finally {
			debug.exit("klmapi", CLASS_NAME,
					"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");
		}
	}

	@Override
	public Collection<KLMCertificate> searchCertificatesWithPrivateKey(
			KLMUserSession user, KLMCertificate certTemplate, int offSet,
			int numRecords) throws KLMException {
		// Paged form with the same permission handling; offSet and numRecords go to the data
		// store.
		debug.entry("klmapi", CLASS_NAME,
				"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");

		if (certTemplate.getUUID() == null) {
			List<Integer> devTypeList = certTemplate.getDeviceTypes();
			if (devTypeList != null && !devTypeList.isEmpty()) {
				Iterator it = devTypeList.iterator();
				while (it.hasNext()) {
					KLMDeviceType dType = new KLMDeviceType();
					dType.setInstanceId(((Integer) it.next()).intValue());
					KLMResource res = new KLMDeviceTypeObject(dType);
					authService.checkPermission(user,
							KLMOperation.Certificate_List, res);
				}
			} else {
				debug.trace(
						"klmapi",
						CLASS_NAME,
						"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
						"device type is not set");
				Collection<KLMResource> resources = authService
						.getAccessibleResources(user,
								KLMOperation.Certificate_List);
				debug.trace(
						"klmapi",
						CLASS_NAME,
						"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
						"get the list of accessible device types " + resources);
				if (resources == null || resources.isEmpty()) {
					return null;
				}
				devTypeList = new ArrayList<Integer>();
				Iterator it = resources.iterator();
				while (it.hasNext()) {
					KLMDeviceTypeObject temp = (KLMDeviceTypeObject) it.next();
					devTypeList.add(Integer.valueOf(temp.getDeviceType()
							.getInstanceId()));
				}
				debug.trace(
						"klmapi",
						CLASS_NAME,
						"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
						"set device types in cert template " + devTypeList);
			}
			devTypeList = APIUtil.getDeviceTypeIntList(devTypeList);
			certTemplate.setDeviceTypes(devTypeList);
		}
		try {
			Collection<KLMCertificate> result = APIUtil.getDataStore()
					.searchCertificatesMetaWithPrivateKey(certTemplate, null,
							offSet, numRecords);
			if (result == null) {
				result = new ArrayList<KLMCertificate>(0);
			}
			if (certTemplate.getUUID() != null) {
				if ((result != null) && (!result.isEmpty())) {
					KLMCertificate cer = (KLMCertificate) result.iterator()
							.next();
					List deviceTypeList = cer.getDeviceTypes();
					if (deviceTypeList != null && !deviceTypeList.isEmpty()) {
						Iterator it = deviceTypeList.iterator();
						while (it.hasNext()) {
							int devType = ((Integer) it.next()).intValue();
							KLMDeviceType dType = new KLMDeviceType();
							dType.setInstanceId(devType);
							KLMDeviceTypeObject dobj = new KLMDeviceTypeObject(
									dType);
							authService.checkPermission(user,
									KLMOperation.Certificate_List, dobj);
						}
					}
				} else {
					debug.trace(
							"klmapi",
							CLASS_NAME,
							"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
							"this KLMCert has no device type");
					authService.checkPermission(user,
							KLMOperation.DestroyedObj_List, null);
				}
			}

			return result;
		} catch (TklmDataStoreException ex) {
			debug.trace(
					"klmapi",
					CLASS_NAME,
					"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
					ex);
			throw ex;
		} finally {
			debug.exit("klmapi", CLASS_NAME,
					"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");
		}
	}

	@Override
	public Collection<KLMCertificate> searchCertificatesWithPrivateKey(
			KLMUserSession user, KLMCertificate certTemplate, int offSet,
			int numRecords, String sortCol, Map<String, String> filters,
			boolean needCount, CountHolder cntHolder) throws KLMException {
		// Paged, sorted and filtered form with the same permission handling.
		debug.entry("klmapi", CLASS_NAME,
				"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");

		if (certTemplate.getUUID() == null) {
			List<Integer> devTypeList = certTemplate.getDeviceTypes();
			if (devTypeList != null && !devTypeList.isEmpty()) {
				Iterator it = devTypeList.iterator();
				while (it.hasNext()) {
					KLMDeviceType dType = new KLMDeviceType();
					dType.setInstanceId(((Integer) it.next()).intValue());
					KLMResource res = new KLMDeviceTypeObject(dType);
					authService.checkPermission(user,
							KLMOperation.Certificate_List, res);
				}
			} else {
				debug.trace(
						"klmapi",
						CLASS_NAME,
						"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
						"device type is not set");
				Collection<KLMResource> resources = authService
						.getAccessibleResources(user,
								KLMOperation.Certificate_List);
				debug.trace(
						"klmapi",
						CLASS_NAME,
						"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
						"get the list of accessible device types " + resources);
				if (resources == null || resources.isEmpty()) {
					return null;
				}
				devTypeList = new ArrayList<Integer>();
				Iterator it = resources.iterator();
				while (it.hasNext()) {
					KLMDeviceTypeObject temp = (KLMDeviceTypeObject) it.next();
					devTypeList.add(Integer.valueOf(temp.getDeviceType()
							.getInstanceId()));
				}
				debug.trace(
						"klmapi",
						CLASS_NAME,
						"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
						"set device types in cert template " + devTypeList);
			}
			devTypeList = APIUtil.getDeviceTypeIntList(devTypeList);
			certTemplate.setDeviceTypes(devTypeList);
		}
		try {
			Collection<KLMCertificate> result = APIUtil.getDataStore()
					.searchCertificatesMetaWithPrivateKey(certTemplate, null,
							offSet, numRecords, sortCol, filters, needCount,
							cntHolder);
			if (result == null) {
				result = new ArrayList<KLMCertificate>(0);
			}
			if (certTemplate.getUUID() != null) {
				if ((result != null) && (!result.isEmpty())) {
					KLMCertificate cer = (KLMCertificate) result.iterator()
							.next();
					List deviceTypeList = cer.getDeviceTypes();
					if (deviceTypeList != null && !deviceTypeList.isEmpty()) {
						Iterator it = deviceTypeList.iterator();
						while (it.hasNext()) {
							int devType = ((Integer) it.next()).intValue();
							KLMDeviceType dType = new KLMDeviceType();
							dType.setInstanceId(devType);
							KLMDeviceTypeObject dobj = new KLMDeviceTypeObject(
									dType);
							authService.checkPermission(user,
									KLMOperation.Certificate_List, dobj);
						}
					}
				} else {
					debug.trace(
							"klmapi",
							CLASS_NAME,
							"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
							"this KLMCert has no device type");
					authService.checkPermission(user,
							KLMOperation.DestroyedObj_List, null);
				}
			}

			return result;
		} catch (TklmDataStoreException ex) {
			debug.trace(
					"klmapi",
					CLASS_NAME,
					"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)",
					ex);
			throw ex;
		} finally {
			debug.exit("klmapi", CLASS_NAME,
					"searchCertificatesWithPrivateKey(KLMUserSession, KLMCertificate)");
		}
	}

	@Override
	public Collection<KLMCertificate> searchByFilter(KLMUserSession user,
			TklmSearchParameters searchParams) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "searchByFilter()");

		try {

			DataStoreLocal dataStore = APIUtil.getDataStore();

			// Only certificates in a device type the user may list are returned.
			Collection<KLMResource> res = authService.getAccessibleResources(user, KLMOperation.Certificate_List);
			// Only certificates in a device type the caller may list are kept; a null accessible
			// list leaves allowed empty.
			List<Integer> allowed = new ArrayList<Integer>();
			if (res != null) {
				for (KLMResource r : res) {
					allowed.add(((KLMDeviceTypeObject) r).getDeviceType().getInstanceId());
				}
			}
			Collection<KLMCertificate> result = dataStore
					.searchCertificatesByFilter(searchParams);
			if (result == null) {
				return result;
			}
			Collection<KLMCertificate> permitted = new ArrayList<KLMCertificate>();
			// Example: allowed types [2, 5] keep a certificate of types [5, 9] and drop one of
			// types [9]; a certificate with no device types is dropped.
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

			debug.exit("klmapi", CLASS_NAME, "searchByFilter",
					"Error searching for certificates: " + e.getMessage());

			throw e;
		} finally {
			debug.exit("klmapi", CLASS_NAME, "searchByFilter()");

		}

	}

	/**
	 * Counts devices that reference the certificate, identified by the template's alias and single
	 * device type, after a CountReference permission check with no resource.
	 */
	@Override
	public int countDevicesReferencingCert(KLMUserSession user,
			KLMCertificate certTemplate) throws KLMException {
		debug.entry("klmapi", CLASS_NAME, "countDevicesReferencingCert()");

		authService.checkPermission(user, KLMOperation.CountReference, null);

		try {
			int result = 0;

			 String certAlias = certTemplate.getAlias();
			 debug.trace("klmapi", CLASS_NAME, "countDevicesReferencingCert", "certUUID: " + certAlias);
			 int deviceTypeId = certTemplate.getDeviceType();
			 debug.trace("klmapi", CLASS_NAME, "countDevicesReferencingCert", "devTypeID: " + deviceTypeId);

			DataStoreLocal dataStore = APIUtil.getDataStore();

			result = dataStore.countDevicesReferencingCertificate(certAlias, deviceTypeId);

			debug.trace("klmapi", CLASS_NAME, "countDevicesReferencingCert", "result from DAO: " + result);

			return result;
		} catch (KLMException e) {

			debug.exit("klmapi", CLASS_NAME, "countDevicesReferencingCert",
					"Error searching devices for certificates: " + e.getMessage());

			throw e;
		} finally {
			debug.exit("klmapi", CLASS_NAME, "countDevicesReferencingCert()");

		}

	}
	  @Override
	  public void createKeyStoreEntryMetaData(String alias, String entryType, String keyStoreName,  String usage)
		      throws KLMException
		  {

			    debug.entry("klmapi", CLASS_NAME, "createKeyStoreEntryMetaData");


		  }
	/**
	 * Validates the usage for private keys and returns two templates: the default key template at
	 * index 0 and the default certificate template at index 1.
	 */
	private KLMTemplate[] getPrivateKeyTemplates(String usage)
			  throws KLMException
			  {
			    APIUtil.validatePrivateKeyUsage(usage);
			    KLMTemplate[] templates = new KLMTemplate[2];

			    TemplateService templateService = ServiceFactory.getTemplateService();

			    templates[0] = (KLMKeyTemplate)templateService.getTemplate(
			      "KLM_KEY_METADATA_DEFAULTS");
			    templates[1] = (KLMCertificateTemplate)templateService.getTemplate(
			      "KLM_CERTIFICATE_METADATA_DEFAULTS");
			    return templates;
			  }


	@Override
	public String addPendingClientCert(KLMUserSession user, KLMClientCertificate clientCertTemplate) throws KLMException {
		// Queues a client certificate as pending for a device type, SSLClient by default. It needs
		// Config permission on SSLClient, requires enableClientCertPush to be "true", keeps the
		// number of pending certificates below maxPendingClientCerts, refuses a certificate
		// already recorded and stores the new entry as not trusted with a pending date. Returns
		// the new UUID.
		final String METHOD_NAME = "addPendingClientCert";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);

		KLMDeviceType dType = APIUtil.validateCertUsage(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName());
		KLMDeviceTypeObject dtypeObj = new KLMDeviceTypeObject(dType);

		this.authService.checkPermission(user, KLMOperation.Config, dtypeObj);

		boolean locksHeld = false;
		try {
			if (clientCertTemplate == null) {
				throw new KLMException("CTGKM0522E");
			}

			X509Certificate cert = null;
			KLMCertificate klmCert = null;

			KLMClientCertificate klmNewCertTemplate = new KLMClientCertificate();
			KLMCertificateTemplate certTemplate = null;
			TemplateService templateService = ServiceFactory.getTemplateService();

			cert = clientCertTemplate.getCertificate();

			String keyStoreName = null;
			String certPushEnable = "False";
			int maxPendingClientCerts = 0;
			Config config = null;
			try {
				config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
				config.init();
				keyStoreName = (String) config.get("config.keystore.name");
				certPushEnable = (String) config.get("enableClientCertPush");
				String maxCertsConfig = (String) config.get("maxPendingClientCerts");
				// maxPendingClientCerts defaults to 100 and must be between 1 and 999; a
				// non-numeric value makes parseInt fail and surfaces as CTGKM0602E.
				if (maxCertsConfig != null) {
					maxPendingClientCerts = Integer.parseInt(maxCertsConfig);
				} else {
					maxPendingClientCerts = 100;
				}
			} catch (Exception e) {
				throw new KLMConfigException("CTGKM0602E", new Object[] { "config.keystore.name" }, e);
			}
			if (certPushEnable == null) {
				throw new KLMException("CTGKM2300E", new Object[] {});
			}

			if (!certPushEnable.equalsIgnoreCase("true")) {
				throw new KLMException("CTGKM2300E", new Object[] {});
			}

			if (maxPendingClientCerts <= 0 || maxPendingClientCerts > 999) {
				throw new KLMException("CTGKM2311E", new Object[] { maxPendingClientCerts });
			}

			DataStoreLocal dataStore = APIUtil.getDataStore();
			klmNewCertTemplate.setClientPending(true);
			// Example: with a limit of 100 and 100 pending entries, the next call fails with
			// CTGKM2301E.
			Collection<KLMClientCertificate> pendingList = dataStore.searchClientCertificatesMeta(klmNewCertTemplate);
			if (pendingList != null && (!pendingList.isEmpty()) && (pendingList.size() >= maxPendingClientCerts)) {
				throw new KLMException("CTGKM2301E", new Object[] {});
			}

			KLMKeyStore klmStore = null;

			if (keyStoreName != null) {
				klmStore = APIUtil.getDataStore().getKeyStoreMeta(keyStoreName);
			} else {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Keystore is null");
			}

			if (cert == null) {
				throw new KLMException("CTGKM2302E", new Object[] {});
			}

			Date startDate = TKLMUtil.formatDateToUTC(cert.getNotBefore());
			Date expirationDate = TKLMUtil.formatDateToUTC(cert.getNotAfter());

			Date currentTime = new Date();

			// double check the properties db for duplicate
			klmNewCertTemplate.setSubjectName(cert.getSubjectX500Principal().getName());
			klmNewCertTemplate.setIssuerName(cert.getIssuerX500Principal().getName());
			klmNewCertTemplate.setSerialNumber(cert.getSerialNumber());

			byte[] hashData = new Crypto().calculateHashValue(cert.getSignature(), "SHA256");
			klmNewCertTemplate.setHashValue(hashData);

			klmNewCertTemplate.setTrusted(KLMCertificate.NOT_TRUSTED);

			KLMDeviceType devType = null;

			// A negative device type on the template means SSLClient.
			if (clientCertTemplate.getDeviceType() < 0) {
				devType = dataStore.lookupDeviceType(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName());
			} else {
				devType = dataStore.lookupDeviceType(clientCertTemplate.getDeviceType());
			}

			if (devType == null) {
				if (clientCertTemplate.getDeviceType() < 0) {
					throw new KLMException("CTGKM0520E", new Object[] {KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName()});
				} else {
					throw new KLMException("CTGKM0520E", new Object[] {clientCertTemplate.getDeviceType()});
				}
			}

			int devTypeInt = devType.getInstanceId();
			klmNewCertTemplate.setDeviceType(devTypeInt);

			// see if a cert entry already exists for this certificate
			try {
				// The duplicate search uses the subject, issuer, serial number, signature hash,
				// trust state and device type set on the search template.
				Collection<KLMClientCertificate> result = dataStore.searchClientCertificatesMeta(klmNewCertTemplate);
				if (result != null && !result.isEmpty()) {
					throw new KLMException("CTGKM2303E", new Object[] {});
				}
			} catch (TklmDataStoreException ex) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, ex);
				throw ex;

			}

			certTemplate = (KLMCertificateTemplate) templateService.getTemplate("KLM_CERTIFICATE_METADATA_DEFAULTS");

			// The stored entry is rebuilt from the default template, with creation and activation
			// at the current time, then the certificate's own fields and dates are set on it.
			klmNewCertTemplate = APIUtil.fillInWithClientCertTemplate(certTemplate, currentTime, currentTime, expirationDate);

			if (devType == null) {
				throw new KLMException("CTGKM0520E", new Object[] {KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName()});
			}

			int devTypeInt1 = devType.getInstanceId();
			klmNewCertTemplate.setDeviceType(devTypeInt1);

			klmNewCertTemplate.setSubjectName(cert.getSubjectX500Principal().getName());
			klmNewCertTemplate.setIssuerName(cert.getIssuerX500Principal().getName());
			klmNewCertTemplate.setSerialNumber(cert.getSerialNumber());

			hashData = new Crypto().calculateHashValue(cert.getSignature(), "SHA256");
			klmNewCertTemplate.setHashValue(hashData);

			klmNewCertTemplate.setTrusted(KLMCertificate.NOT_TRUSTED);

			if (klmStore != null) {
				klmNewCertTemplate.setKeyStoreUuid(klmStore.getKeyStoreUuid());
				klmNewCertTemplate.setKeyStoreName(klmStore.getKeyStoreName());
			}

			if (shouldDisplaySecretTags) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Client Certificate to add pending: \n" + cert.toString());
			} else {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Client Certificate to add pending: \n******");
			}
			klmNewCertTemplate.setActivationDate(startDate);
			klmNewCertTemplate.setDeactivationDate(expirationDate);
			klmNewCertTemplate.setCertificateMaterial(cert);
			klmNewCertTemplate.setPendingDate(currentTime);
			klmNewCertTemplate.setDigitalSignatureAlgorithm(cert.getSigAlgName());
			UsageMask um = TKLMUtil.computeUsageMask(cert);
			if (um != null) {
				klmNewCertTemplate.setUsageMask(um);
			}

			byte[] encodedCert = null;
			try {
				encodedCert = cert.getEncoded();
				klmNewCertTemplate.setCertificateLength(Integer.valueOf(encodedCert.length));
			} catch (CertificateEncodingException e) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e);
				throw new KLMException(e);
			}

			debug.trace("KLMLOCKS", CLASS_NAME, METHOD_NAME, "acquire locks");
			KLMLock write = KLMLock.keyCertWriteLock;
			KLMLock read = KLMLock.backupRestoreReadLock;
			KLMLock[] locks = new KLMLock[] { read, write };
			KLMLock.tryLocks(locks);
			// locksHeld lets the finally block release the locks only when they were taken.
			locksHeld = true;

			try {
				if (shouldDisplaySecretTags) {
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "klmcert (incomplete) =" + klmNewCertTemplate.getSubjectName());
				} else {
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "klmcert (incomplete) =" + "******");
				}
				klmCert = APIUtil.getKMIPDataStore().createCertificate(klmNewCertTemplate);
				auditSuccess("createCertificateMetaData", cert.getSubjectX500Principal().getName(), null);
			} catch (KLMException e) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, e);
				auditFailure("createCertificateMetaData", cert.getSubjectX500Principal().getName(), null, e);
				throw e;
			}

			if (shouldDisplaySecretTags) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "create certificate entry in database: " + klmCert);
			} else {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "create certificate entry in database: " + "******");
			}

			if (klmCert == null) {
				return null;
			}

			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "successfully imported certificate, uuid=" + klmCert.getUUID());
			return klmCert.getUUID();

		} catch (KLMException e) {
			debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Exception: " + e.getMessage(), e);
			auditFailure("createCertificateMetaData", null, null, e);
			throw e;
		} finally {
			debug.exit("klmapi", CLASS_NAME, METHOD_NAME);
			if (locksHeld) {
				KLMLock.unlock(new KLMLock[] { KLMLock.keyCertWriteLock, KLMLock.backupRestoreReadLock});
			}
		}
	}

	/**
	 * a convenience method to ensure this new alias is not used already in this keystore
	 *
	 * @param kmipName
	 *            from optional kmip Name field on request, can be null
	 * @param context
	 *            session with user info, used to derive alias with user id prepended if needed
	 * @param kks
	 *            keystore context
	 * @return alias name
	 * @throws KLMException
	 *             if an alias could not be verified as unused
	 */
	private String chooseAnCertAlias(Name kmipName, KLMUserSession context, KLMKeyStore kks) throws KLMException {
		final String METHOD_NAME = "chooseAnCertAlias";
		String alias = null;
		DuplicateNameException firstDne = null;
		boolean inUseAlready = true;
		// The first value of the Name attribute is tried first. If it is taken, a duplicate-name
		// failure is audited and generated aliases from the session are tried until a free one is
		// found, with each collision audited too.
		if (kmipName != null) {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Iterator<IndexedAttributeValue> iter = kmipName.getIterator();
			Name.NameValue nv = (Name.NameValue) iter.next().getAVI();
			alias = nv.getName();
			inUseAlready = APIUtil.getDataStore().lookupCertificateByAlias(alias, kks.getKeyStoreName()) != null;
			if (inUseAlready) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "alias from Name " + alias + " in use already");
				firstDne = createDNEAndAudit(alias, kks);
				alias = null;
			}
		}
		while (alias == null) {
			alias = AliasHelper.klmUserSessionToKeyAlias(context, null);
			inUseAlready = (APIUtil.getDataStore().lookupCertificateByAlias(alias, kks.getKeyStoreName()) != null);
			if (inUseAlready) {
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "random alias " + alias + " in use already");
				DuplicateNameException thisDne = createDNEAndAudit(alias, kks);
				if (firstDne == null) {
					firstDne = thisDne;
				}
				alias = null;
			} else {
				break;
			}
		}
		if (alias == null) {
			throw new InvalidFieldException(firstDne.getMessageID(), firstDne.getTokens());
		}

		return alias;
	}

	/**
	 * Builds a DuplicateNameException for the alias, with the object type text from message
	 * CTGKM0733I, and audits it as a failed addKeyStoreEntry; it is returned, not thrown.
	 */
	private DuplicateNameException createDNEAndAudit(String collisionAlias, KLMKeyStore kks) {
		DuplicateNameException dne = new DuplicateNameException();
		dne.setObjectName(collisionAlias);
		dne.setObjectType(new KLMException("CTGKM0733I").getLocalizedMessage());
		APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", collisionAlias, kks.getKeyStoreName(), dne);

		return dne;
	}

	/**
	 * link the certificate and key objects to each other by their uuids
	 *
	 * @param klmCert
	 *            certificate - a uuid is created if it has none
	 * @param klmPrivKey
	 *            key private - can be null; a uuid is created if it has none
	 * @param klmPubKey
	 *            key public - a uuid is created if it has none
	 * @throws KLMException
	 */
	protected void linkObjects(KLMCertificate klmCert, KLMKey klmPrivKey, KLMKey klmPubKey) throws KLMException {
		String klmCertUuid = null;
		String klmPrivKeyUuid = null;
		String klmPubKeyUuid = null;

		UUIDFactory fact = UUIDFactory.getInstance();

		klmCertUuid = klmCert.getUUID();
		if (klmCertUuid == null) {
			klmCertUuid = fact.createUUID("CERTIFICATE");
			klmCert.setUUID(klmCertUuid);
		}

		klmPubKeyUuid = klmPubKey.getUUID();
		if (klmPubKeyUuid == null) {
			klmPubKeyUuid = fact.createUUID("KEY");
			klmPubKey.setUUID(klmPubKeyUuid);
		}

		if (klmPrivKey != null) {
			klmPrivKeyUuid = klmPrivKey.getUUID();
			if (klmPrivKeyUuid == null) {
				klmPrivKeyUuid = fact.createUUID("KEY");
				klmPrivKey.setUUID(klmPrivKeyUuid);
			}

			// Example: with a private key the public key gets PRIVATE_KEY and CERTIFICATE links,
			// the private key a PUBLIC_KEY link and the certificate a PUBLIC_KEY link; with no
			// private key only the public key and certificate are linked.
			klmPubKey.addLink(new Link((Integer) null, new Link.LinkValue(LinkType.PRIVATE_KEY.toString(), klmPrivKeyUuid)));
			klmPrivKey.addLink(new Link((Integer) null, new Link.LinkValue(LinkType.PUBLIC_KEY.toString(), klmPubKeyUuid)));
		}

		klmPubKey.addLink(new Link((Integer) null, new Link.LinkValue(LinkType.CERTIFICATE.toString(), klmCertUuid)));
		klmCert.addLink(new Link((Integer) null, new Link.LinkValue(LinkType.PUBLIC_KEY.toString(), klmPubKeyUuid)));
	}

	/**
	 * Replaces the certificate with the given UUID by the one in certFile, after checking that the
	 * device WWNN matches, and gives the new certificate the given alias.
	 */
	@Override
	public boolean updateAliasOfCertificateByCertUUID(KLMUserSession user, String certFile, KLMCertificate cert, KLMKeyStore keyStore, String applicationName, String certUUID, String certAlias)
		throws KLMException {
		final String METHOD_NAME = "updateAliasOfCertificateByCertUUID";
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);

		KLMCertificate existingCert = null;
		KLMDevice device = null;
		String wwnnFromCert = null;

		// STEP 1: Fetch existing certificate for given cert UUID
		try {
			existingCert = searchCertificate(user, certUUID);

			debug.trace("console", CLASS_NAME, METHOD_NAME, "Existing Device Certificate : " + existingCert.getUUID() + " and ALIAS : " + existingCert.getAlias());
			DataStoreLocal dataStore = APIUtil.getDataStore();
			// The device is found by the existing certificate's alias; the WWNN is read from the
			// new file's subject alternative name.
			device = dataStore.lookupDeviceByAlias1(existingCert.getAlias(), true);

			wwnnFromCert = getWWNNFromCertFile(keyStore, certFile);

		} catch (Exception ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getMessage());
			throw new KLMException("CTGKM3260E", new Object[] {pr.getString("CTGKM3260E")}, ex);
		}

		// the device WWNN must match the one in the certificate file
		if (!device.getWwn().equalsIgnoreCase(wwnnFromCert)) {
			throw new KLMException("CTGKM3264E", new Object[] {pr.getString("CTGKM3264E")}, null);
		}

		KLMCertificate newCert;

		// STEP 2: Add device certificate
		try {
			// The new certificate is imported with no declared format, so any encoding is
			// accepted.
			newCert = importCert(user, certFile, null, cert, keyStore, applicationName);
			debug.trace("console", CLASS_NAME, METHOD_NAME, "To Modify Device Certificate : " + newCert.getUUID() + " and ALIAS : " + newCert.getAlias());

		} catch (KLMException ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getMessage());
			throw new KLMException("CTGKM3260E", new Object[] {pr.getString("CTGKM3260E")}, ex);
		}

		try {
			DataStoreLocal dataStore = APIUtil.getDataStore();
			// The device is looked up again after the import, and its WWN must equal the subject
			// alternative name value importCert placed on the returned certificate.
			device = dataStore.lookupDeviceByAlias1(existingCert.getAlias(), true);
		} catch (Exception ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getMessage());
			throw new KLMException("CTGKM3260E", new Object[] {pr.getString("CTGKM3260E")}, ex);
		}

		// the device WWNN must match the subject alternative name of the imported certificate
		if (!device.getWwn().equalsIgnoreCase((newCert.getSubjectAlternativeName()))) {
			throw new KLMException("CTGKM3264E", new Object[] {pr.getString("CTGKM3264E")}, null);
		}

		// STEP 3: Delete existing certificate
		try {
			// The old certificate is deleted with its device type reset to 0 and without the
			// device check, then the alias is moved onto the new certificate; failures in these
			// steps become CTGKM3260E with the cause attached.
			existingCert.setDeviceType(0);
			destroyCertificate(user, existingCert, false);
			debug.trace("console", CLASS_NAME, METHOD_NAME, "Deleted Existing certificate " + existingCert.getUUID());

			KLMCertificate certToUpdate = new KLMCertificate();
			certToUpdate.setAlias(certAlias);
			updateAliasOfCertificateForCertUUID(user, newCert.getUUID(), certToUpdate);
		} catch (Exception ex) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, ex.getMessage());
			throw new KLMException("CTGKM3260E", new Object[] {pr.getString("CTGKM3260E")}, ex);
		}

		debug.exit("klmapi", CLASS_NAME, METHOD_NAME);
		return true;
	}

	@Override
	public String getWWNNforCertificate(KLMUserSession user, String certUUID) throws KLMException {
		// Reads the subject alternative name value from a stored certificate found by UUID, with
		// the list permission checks of searchCertificate; any failure becomes CTGKM3252E without
		// the cause.
		final String METHOD_NAME = "getWWNNforCertificate";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		String wwnnStr = null;
		KLMCertificate existingCert = null;

		try {
			new KLMClientCertificate();
			existingCert = searchCertificate(user, certUUID);
			X509Certificate cert = null;
			cert = existingCert.getCertificateMaterial();
			wwnnStr = APIUtil.readSANFromClientCert(cert);

		} catch (Exception ex) {
			throw new KLMException("CTGKM3252E", new Object[] {pr.getString("CTGKM3252E")}, null);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return wwnnStr;
	}

	/**
	 * Same value read from a certificate file through readCertFromFile.
	 */
	public String getWWNNFromCertFile(KLMKeyStore keyStore, String certFile) throws KLMException {
		final String METHOD_NAME = "getWWNNforCertificate";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		String wwnnStr = null;

		try {
			new KLMClientCertificate();
			X509Certificate cert = null;
			cert = readCertFromFile(certFile, keyStore);
			wwnnStr = APIUtil.readSANFromClientCert(cert);

		} catch (Exception ex) {
			throw new KLMException("CTGKM3252E", new Object[] {pr.getString("CTGKM3252E")}, null);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return wwnnStr;
	}

	public X509Certificate readCertFromFile(String certFile, KLMKeyStore certAddress) throws KLMException {

		// Parses one X.509 certificate from a file, Base64 or raw, using the provider of the given
		// keystore's Crypto object, and closes the stream in the finally block. Any failure is
		// wrapped in a KLMException.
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
			if (base64is != null) {
				isBase64 = true;
				is = base64is;
			} else {
				is = new FileInputStream(certFile);
			}

			CertificateFactory cf = null;
			Crypto crypto = new Crypto(keyStore);
			String providerName = crypto.getProviderName();
			cf = CertificateFactory.getInstance("X.509", providerName);

			cert = (X509Certificate) cf.generateCertificate(is);

		} catch (Exception ex) {

			throw new KLMException(ex);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
					// nothing more to do for a stream that was only read
				}
			}
		}
		return cert;
	}

	/**
	 * Reads the subject alternative name value from a certificate file.
	 */
	@Override
	public String readSANFromCert(String certFile, KLMKeyStore certAddress) throws KLMException {
		X509Certificate cert = readCertFromFile(certFile, certAddress);
		return APIUtil.readSANFromClientCert(cert);

	}


	/**
	 * Update the owner of all objects associated with an existing certificate to a new certificate.
	 * 
	 * @param  userSession           The authenticated user session.
	 * @param  existingCertAlias     The alias of a certificate whose owner value will be updated. 
	 *                               This must be an existing certificate.
	 * @param  newCertAlias          An alias for a certificate.
	 * @throws KLMException          Generic error.
	 */
	@Override
	public void updateOwner(KLMUserSession userSession, String existingCertAlias, String newCertAlias) throws KLMException {
		String methodName = "updateOwner()";
		
		debug.entry("server", CLASS_NAME, methodName);
		
		// Certificate_Update permission is checked with no resource before either certificate is
		// read.
		authService.checkPermission(userSession, KLMOperation.Certificate_Update, null);
		
		X509Certificate oldCertMaterial = null;
		ThumbCredential oldThumb = null;
		
		X509Certificate certMaterial = null;
		ThumbCredential newThumb = null;
		
		DataStoreLocal ds = APIUtil.getDataStore();
		
		// Get the existing certificate.
		
		KLMCertificate oldCert = ds.getCertificateMaterialByAlias(existingCertAlias);
		
		// Both certificates are found by alias; a missing one gives CTGKM2918E naming that alias.
		if (oldCert == null) {
			debug.trace("server", CLASS_NAME, methodName, "Certificate " + existingCertAlias + " not found");
			String messageID = "CTGKM2918E";
			Object[] args = {existingCertAlias};
			debug.trace("klmapi", CLASS_NAME, methodName, pr.getFormattedString(messageID, args));
			throw new KLMException(messageID, args);
		}
		
		oldCertMaterial = oldCert.getCertificateMaterial();
		
		if (oldCertMaterial == null) {
			debug.trace("server", CLASS_NAME, methodName, "Certificate " + existingCertAlias + " material not found");
		}
		
		// Each thumb credential is built from the certificate material.
		oldThumb = new ThumbCredential(oldCertMaterial);
		
		// Get the new certificate.
		
		KLMCertificate newCert = ds.getCertificateMaterialByAlias(newCertAlias);
		
		if (newCert == null) {
			debug.trace("server", CLASS_NAME, methodName, "Certificate " + newCertAlias + " not found");
			String messageID = "CTGKM2918E";
			Object[] args = {newCertAlias};
			debug.trace("klmapi", CLASS_NAME, methodName, pr.getFormattedString(messageID, args));
			throw new KLMException(messageID, args);
		}
		
		certMaterial = newCert.getCertificateMaterial();
		
		if (certMaterial == null) {
			debug.trace("server", CLASS_NAME, methodName, "Certificate " + newCertAlias + " material not found");
		}
		
		newThumb = new ThumbCredential(certMaterial);
		
		// Only continue if both thumb credentials are present.
		
		if (newThumb != null && oldThumb != null) {
			debug.trace("server", CLASS_NAME, methodName, "Thumb Credential obtained.");
			// Every object owned by the old thumb credential string is given the new one.
			ds.updateObjectsOwnerValue(oldThumb.toString(), newThumb.toString());
		} else {
			debug.trace("server", CLASS_NAME, methodName, "Thumb Credential null");
		}
	}
}
