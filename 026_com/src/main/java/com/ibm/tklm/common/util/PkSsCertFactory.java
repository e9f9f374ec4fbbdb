/*
 * Builds a self-signed X.509 version 3 certificate together with its key pair, and exposes both
 * through the PkSsCertificate interface. The public factory method passes every argument to a
 * private implementation whose constructor does all the work: it parses the subject name, uses the
 * supplied key pair or generates one, assembles the certificate fields and extensions, then signs
 * the certificate with the pair's own private key. The key pair, certificate, start date and key
 * identifier are held in instance fields that later steps and the getters read. An instance is
 * therefore complete once construction returns, and any failure surfaces as a
 * PkRejectionException.
 */
package com.ibm.tklm.common.util;

import com.ibm.security.certclient.base.PkConstants;
import com.ibm.security.certclient.base.PkException;
import com.ibm.security.certclient.base.PkNLSConstants;
import com.ibm.security.certclient.base.PkRejectionException;
import com.ibm.security.certclient.util.PkCASetUp;
import com.ibm.security.certclient.util.PkSsCertificate;
import com.ibm.security.certclient.util.PkString;
import com.ibm.security.util.ObjectIdentifier;
import com.ibm.security.x509.AlgorithmId;
import com.ibm.security.x509.BasicConstraintsExtension;
import com.ibm.security.x509.CertificateAlgorithmId;
import com.ibm.security.x509.CertificateExtensions;
import com.ibm.security.x509.CertificateSerialNumber;
import com.ibm.security.x509.CertificateValidity;
import com.ibm.security.x509.CertificateVersion;
import com.ibm.security.x509.CertificateX509Key;
import com.ibm.security.x509.DNSName;
import com.ibm.security.x509.ExtKeyUsageExtension;
import com.ibm.security.x509.GeneralNames;
import com.ibm.security.x509.IPAddressName;
import com.ibm.security.x509.KeyUsageExtension;
import com.ibm.security.x509.PKIXExtensions;
import com.ibm.security.x509.RFC822Name;
import com.ibm.security.x509.SubjectAlternativeNameExtension;
import com.ibm.security.x509.SubjectKeyIdentifierExtension;
import com.ibm.security.x509.URIName;
import com.ibm.security.x509.X500Name;
import com.ibm.security.x509.X509CertImpl;
import com.ibm.security.x509.X509CertInfo;
import com.ibm.tklm.common.debug.KMSDebug;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Static holder only; callers reach the implementation solely through newSsCert.
 */
public  final class PkSsCertFactory {

	/**
	 * Throwing here also blocks instantiation through reflection, not just through ordinary calls.
	 */
	private PkSsCertFactory() {
        throw new UnsupportedOperationException();
    }
	
	/**
	 * Returns a fully generated and signed certificate object or throws, never a partly built one.
	 * A null keyPair makes the implementation generate a new pair from keyType, keySize and the
	 * provider; a non-null pair is used as given, and keyType and keySize are then ignored.
	 */
	public static PkSsCertificate newSsCert(int keySize, String keyType, 
            String signatureAlgorithm,String subjectDN, int numValidDays,Date notBefore, boolean useShortSubjectKId, List<String> subjectAltNames, List<String> kUsage, List<String> extKUsage, String provider, KeyPair keyPair,boolean CA, String defaultProvider) throws PkRejectionException
    {
		return new PkSsCertImpl(keySize, keyType, signatureAlgorithm, subjectDN, numValidDays, notBefore, useShortSubjectKId, subjectAltNames, kUsage, extKUsage, provider, keyPair, CA, defaultProvider);
		
    }
		
				
	/**
	 * Holds the outcome of one generation run. Its fields are written during construction, and no
	 * method here changes them afterwards.
	 */
	private static final class PkSsCertImpl implements PkSsCertificate, PkConstants
	{
		/**
		 * The public half goes into the certificate, while the private half signs it and is what
		 * setToKeyStore stores.
		 */
		private KeyPair 		ssKey;
		private X509Certificate	ssCert;
		/**
		 * Optional requested start of validity, copied from the constructor argument before
		 * generateSsCertificate reads it; null means the certificate starts at the current time.
		 */
		private Date notBefore;
		/**
		 * Stays null unless a key identifier was produced and placed in the SubjectKeyIdentifier
		 * extension.
		 */
		private byte[] ssKeyIdentifier = null;
		/**
		 * Signature algorithm OIDs this class accepts, shared by all instances and filled once by
		 * the static block below.
		 */
		private static List<ObjectIdentifier>	algList			= null;
		private static final String 			DEFAULT_RNG		= "IBMSecureRandom"; 
		private static final String 			RSA_KEY_TYPE	= "RSA";
		/**
		 * Used when the caller passes a key size of 0 and a key pair must be generated.
		 */
		public  static final int    			DEFAULT_KEY_SIZE	= 1024;
		private static KMSDebug debug = KMSDebug.getInstance();
		private static String className = PkSsCertImpl.class.getName();
		
		/***********
		Initialize the supported algorithms
		************/
		static {
			
			// Covers RSA, DSA and ECDSA signature OIDs. generateSsCertificate rejects any
			// algorithm whose OID is absent from this list, so an unlisted algorithm fails before
			// any certificate field is set.
			algList = new ArrayList<ObjectIdentifier> (6);
			/* RSA */
			algList.add(AlgorithmId.md2WithRSAEncryption_oid);
			algList.add(AlgorithmId.md5WithRSAEncryption_oid);
			algList.add(AlgorithmId.sha1WithRSAEncryption_oid);
			algList.add(AlgorithmId.sha1WithRSAEncryption_OIW_oid);
			algList.add(AlgorithmId.sha256WithRSAEncryption_oid);
			algList.add(AlgorithmId.sha384WithRSAEncryption_oid);
			algList.add(AlgorithmId.sha512WithRSAEncryption_oid);
			/* DSA */
			algList.add(AlgorithmId.sha1WithDSA_oid);
			algList.add(AlgorithmId.sha1WithDSA_OIW_oid);
			algList.add(AlgorithmId.shaWithDSA_OIW_oid);
			algList.add(AlgorithmId.sha256WithDSA_oid);
			/* ECDSA */
			algList.add(AlgorithmId.sha1WithECDSA_oid);
			algList.add(AlgorithmId.sha224WithECDSA_oid);
			algList.add(AlgorithmId.sha256WithECDSA_oid);
			algList.add(AlgorithmId.sha384WithECDSA_oid);
			algList.add(AlgorithmId.sha512WithECDSA_oid);
		}

		/**
		 * All generation happens inside construction, so the getters never see an unfinished
		 * object.
		 */
		PkSsCertImpl(int keySize, String keyType, String signAlg, String subjectDN, int numValidDays, Date notBeforeDate, boolean useShortSubjectKId,
					List<String> subjectAltNames, List<String> kUsage, List<String> extKUsage, String provider, KeyPair keyPair, boolean CA, String defaultProvider) throws PkRejectionException {
			
			generateKeyPairNCert(keySize, keyType, signAlg, subjectDN, numValidDays, notBeforeDate, useShortSubjectKId, subjectAltNames, kUsage, extKUsage, provider, keyPair, CA, defaultProvider);
			
		}
				

		/*
		 * MAIN method: package-private.
		 */
		void generateKeyPairNCert(int keySize, String keyType, String signatureAlg, String subjectDN, int numValidDays,Date notBeforeDate, boolean useShortSubjectKId,
									List<String> subjectAltNames, List<String> kUsage, List<String> extKUsage, String provider, KeyPair keyPair,boolean CA, String defaultProvider) throws PkRejectionException
		{
						
			// Parsing the subject first means a malformed DN is rejected before any time is spent
			// generating keys.
			X500Name subject = validSubject(subjectDN);
			// Must be stored before generateSsCertificate runs, since that method reads the field
			// rather than a parameter.
			notBefore = notBeforeDate;
			
			// ssKey has to be assigned before the next line, because generateKID reads the public
			// key from this field.
			ssKey = (keyPair != null) ? keyPair : generateLocalKey(keyType,keySize, DEFAULT_RNG,provider, defaultProvider);

			// Version value 2 is the X.509 encoding for version 3 and the only value
			// generateSsCertificate accepts; the certificate comes back unsigned.
			ssCert	= generateSsCertificate(2,signatureAlg,subject,ssKey.getPublic(),numValidDays,generateKID(useShortSubjectKId),subjectAltNames,kUsage, extKUsage, provider,CA,defaultProvider);
			
			// Signing comes last, after every field and extension is set, because the signature
			// covers the complete to-be-signed content.
			ssCertSign(signatureAlg,provider);

			return;
		}

		/**
		 * Computes the subject key identifier from the current ssKey public key, passing the
		 * short-form flag to PkCASetUp.computeKID unchanged.
		 */
		private	byte[] generateKID(boolean shortFormKID) throws PkRejectionException {
			byte[] kIDTmp = null;
			try {
				kIDTmp = PkCASetUp.computeKID(ssKey.getPublic(), shortFormKID);
				if (debug != null)
					debug.trace("klmapi", className, "generateKID","Subject Key Identifier is :" + kIDTmp);		
					
				return kIDTmp;
			} catch (NoSuchAlgorithmException nsae) {
				throw new PkRejectionException(PkNLSConstants.NO_SUCH_ALGORITHM_EXCEPTION, nsae);
			}
		}

		/**
		 * Converts the caller's DN string into an X500Name; a parse failure, reported as
		 * IOException, becomes INVALID_SUBJECT_NAME.
		 */
		private X500Name validSubject(String rawSubject) throws PkRejectionException
		{
			X500Name subject = null;
			try
			{
				subject = new X500Name(rawSubject);
				if (debug != null)
					debug.trace("klmapi", className, "validSubject","X500Name is :" + subject);		
			}
			catch(java.io.IOException ex)
			{
				throw new PkRejectionException(PkNLSConstants.INVALID_SUBJECT_NAME, ex);
			}
			return subject;
		}

		/**
		 * Applies defaults for blank input: a null or empty type becomes RSA, a null or empty
		 * provider becomes defaultProvider, and a size of 0 becomes 1024. For example, an empty
		 * type with size 0 yields a 1024-bit RSA pair from defaultProvider. The randomness comes
		 * from the configured FIPS JCE provider, not from the key generator's provider.
		 */
		private KeyPair generateLocalKey(String keyType,int keySz, String randomNoGenerator, String provider, String defaultProvider)	throws PkRejectionException {

			KeyPair keyPair = null;
			String locKeyType = (keyType == null || keyType.length() == 0) ? RSA_KEY_TYPE : keyType;
			String locProvider = (provider == null || provider.length() == 0) ? defaultProvider : provider;
			int locKeySz = (keySz == 0) ? DEFAULT_KEY_SIZE : keySz;
			if (debug != null)
				debug.trace("klmapi", className, "generateLocalKey","Keytype is " + locKeyType);
			if (debug != null)		
				debug.trace("klmapi", className, "generateLocalKey","Provider is " + locProvider);
			if (debug != null)		
				debug.trace("klmapi", className, "generateLocalKey","KeySize is " + locKeySz);
			try {
				KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(locKeyType, locProvider);
				String fipsProviderString = TKLMUtil.getConfiguredJCEFipsProvider();
				Provider fipsProvider = Security.getProvider(fipsProviderString);
				// The FIPS provider is registered on demand so the SecureRandom lookup below can
				// find it by name.
				if (fipsProvider == null)
				{
					TKLMUtil.addProvider(fipsProviderString);
				}

				SecureRandom secureRandom = SecureRandom.getInstance(TKLMUtil.getSecureRandomDefaultAlgo(), fipsProviderString);
				if (debug != null && secureRandom != null)		
					debug.trace("klmapi", className, "generateLocalKey","RNG is " + secureRandom + "RNG Algorithm - " + secureRandom.getAlgorithm());
				// A size the generator does not support raises InvalidParameterException, which is
				// reported with the caller's original keySz.
				keyPairGenerator.initialize(locKeySz,secureRandom);

				keyPair = keyPairGenerator.generateKeyPair();
			} catch (NoSuchAlgorithmException nsae) {
				throw new PkRejectionException(PkNLSConstants.NO_SUCH_ALGORITHM_EXCEPTION, nsae);
			} catch (NoSuchProviderException nspe) {
				throw new PkRejectionException(PkNLSConstants.INVALID_PROVIDER, nspe);
			} catch (InvalidParameterException e) {
				throw new PkRejectionException(PkNLSConstants.INVALID_KEY_SIZE + keySz, e);
			}

			return keyPair;
		}

		/**
		 * Builds the unsigned certificate. Checks run in this order: version, positive lifetime,
		 * known signature algorithm, allowed start date; only then are fields and extensions set.
		 * Issuer and subject are the same name, which is what makes the certificate self-signed.
		 */
		private X509Certificate generateSsCertificate(int version, String signatureAlgorithm, X500Name subjectName, PublicKey key, int lifeSpan, byte[] kID, List<String> subjectAltNames, List<String> kUsage,
				 List<String> extkUsage,String provider, boolean wantCA, String defaultProvider) throws PkRejectionException {
			X509CertImpl ssCert = null;
			X509CertInfo ssCertInfo = new X509CertInfo();
			if (debug != null)
				debug.trace("klmapi", className, "generateSsCertificate","Version is :" + new Integer(version));		
					
			if (version != 2)
				throw new PkRejectionException(PkNLSConstants.X509_CERT_VERSION_INVALID);
			
			if (debug != null)
				debug.trace("klmapi", className, "generateSsCertificate","Validity Period is:" + new Integer(lifeSpan));
							
			// Zero or a negative day count is rejected before any field is built.
			if ( lifeSpan <= 0 )
				throw new PkRejectionException(PkNLSConstants.VALIDITY_PERIOD_NOT_ALLOWED);

			// Same fallback as key generation: a blank provider means defaultProvider.
			String locProvider = (provider == null || provider.length() == 0) ? defaultProvider : provider;

			AlgorithmId algId=null;
			if (debug != null) {
				debug.trace("klmapi", className, "createSubjectAltName","Signing algorithm is :" + signatureAlgorithm);		
				debug.trace("klmapi", className, "createSubjectAltName","Provider is :" + locProvider);
			}
			try {
				// Resolves the algorithm name through the chosen provider; an unknown name fails
				// here with NO_SUCH_ALGORITHM_EXCEPTION, before the allow-list check.
				algId = AlgorithmId.get(signatureAlgorithm, locProvider);
			} catch (NoSuchAlgorithmException nsae) {
				throw new PkRejectionException(PkNLSConstants.NO_SUCH_ALGORITHM_EXCEPTION, nsae);
			}
				
			ObjectIdentifier locOid = algId.getOID();
						
			if (!algList.contains(locOid))
				throw new PkRejectionException(PkNLSConstants.INCORRECT_SIGNATURE_ALGORITHM);
						
			// Both start and end default to now; the end is moved forward below.
			Date date 	= new Date();
			Date date1	= new Date();

			if (notBefore != null) {
				Date currentDate = new Date();
				// 259200000 ms is 3 × 86,400,000, or three days, so a start more than 72 hours in
				// the past is rejected; this check puts no limit on future start dates.
				if (notBefore.getTime() < (currentDate.getTime() - 259200000l))
					throw new PkRejectionException("notBefore Time cannot exceed more than 3 days prior to the UTC time");
				date.setTime(notBefore.getTime());
				date1.setTime(notBefore.getTime());
			}

			// Adds the lifetime in milliseconds to the start. For example, 365 days gives 365 ×
			// 86,400,000 = 31,536,000,000 ms, so the certificate ends 365 days after its start.
			date1.setTime(date1.getTime() + ((lifeSpan * 24 * 60 * 60 * 1000l)));
			
			
			if (debug != null) {
				debug.trace("klmapi", className, "createSubjectAltName","Start date:" + date);
				debug.trace("klmapi", className, "createSubjectAltName","End date:" + date1);
			}
			
			CertificateValidity			certValidity = new CertificateValidity(date,date1 );
			CertificateExtensions		cexts = new CertificateExtensions();
			if (debug != null)
				debug.trace("klmapi", className, "createBasicConstraints","Want CA :" + wantCA);
			BigInteger serial_no=null;
			try {
				ssCertInfo.set("version",new CertificateVersion(version));
				// The serial number is the System.nanoTime reading at build time and is logged
				// below, so a generated certificate can be matched in the trace.
				serial_no=BigInteger.valueOf(System.nanoTime());
				ssCertInfo.set("serialNumber",new CertificateSerialNumber (serial_no));
				ssCertInfo.set("algorithmID",new CertificateAlgorithmId(algId));
				ssCertInfo.set("subject",subjectName);
				ssCertInfo.set("issuer",subjectName);
				ssCertInfo.set("key",new CertificateX509Key (key));
				ssCertInfo.set("validity",certValidity);

				// The list is positional (see createSubjectAltName); an empty list adds no
				// extension.
				if (subjectAltNames != null && subjectAltNames.size() > 0) {
					SubjectAlternativeNameExtension sane = createSubjectAltName(subjectAltNames);
					cexts.set("x509.info.extensions.SubjectAlternativeName",sane);
				}					
				if(kID != null)
				{
					// Storing the identifier here makes getSubjectKeyIdentifier return exactly
					// what went into the extension.
					ssKeyIdentifier = kID;
					SubjectKeyIdentifierExtension skie = new SubjectKeyIdentifierExtension(kID);
					cexts.set("x509.info.extensions.SubjectKeyIdentifier", skie);
				}

				if(kUsage != null && !kUsage.isEmpty()){
					KeyUsageExtension KUsage = setKeyUsageExt(kUsage);
					cexts.set("x509.info.extensions.KeyUsage", KUsage);					
					
				}
				
				
				if(wantCA)
				{
					// Marks the certificate as a CA with no path length limit (-1). Without
					// wantCA, no BasicConstraints extension is added at all.
					BasicConstraintsExtension basicConstraintsExt = new BasicConstraintsExtension(true, -1);
					cexts.set("x509.info.extensions.BasicConstraints", basicConstraintsExt);
				}
				
				if(extkUsage != null && !extkUsage.isEmpty()){
					ExtKeyUsageExtension xKUsage = setextKeyUsageExt(extkUsage);
					cexts.set("x509.info.extensions.ExtKeyUsage", xKUsage);					
					
				}
				
				ssCertInfo.set("extensions", cexts);
			} catch (CertificateException ce) {
				throw new PkRejectionException(PkNLSConstants.INVALID_ATTRIBUTE, ce);
			} catch (IOException ioe) {
				throw new PkRejectionException(PkNLSConstants.INVALID_ATTRIBUTE, ioe);
			} catch (Exception ex) {
				throw new PkRejectionException(PkNLSConstants.INVALID_ATTRIBUTE, ex);
			}
			
			if (debug != null)
				debug.trace("klmapi", className, "createSubjectAltName","Raw certificate request created with serial :" + serial_no);
			
			
			try {
				// Encodes the assembled info through the chosen provider; the result carries no
				// valid signature until ssCertSign runs.
				ssCert = new X509CertImpl(ssCertInfo,locProvider);
			} catch (CertificateParsingException cpe) {
				throw new PkRejectionException(PkNLSConstants.INVALID_CERTIFICATE,cpe);
			} catch (CertificateEncodingException cee) {
				throw new PkRejectionException(PkNLSConstants.INVALID_CERTIFICATE,cee);
			}

			return ssCert;
		}
		
		
		/**
		 * Turns usage names into KeyUsage bits. Matching ignores case, so "Digital_Signature" and
		 * "digital_signature" set the same bit, and a repeated name just sets that bit again. Only
		 * the seven names below are accepted; any other string, including an empty one, rejects
		 * the whole request with CERT_BAD_KEY_USAGE.
		 */
		private	KeyUsageExtension setKeyUsageExt(List<String> kUsage) throws IOException, PkRejectionException
		{
			KeyUsageExtension keyUsage = new KeyUsageExtension();
			Iterator <String>it = kUsage.iterator();
			while(it.hasNext()){
				String uKeyString = it.next();
				if (debug != null)
					debug.trace("klmapi", className, "setKeyUsageExt","Processing :" + uKeyString);

		/*
		* The keyUsage Strings as passed by the caller.
		*/ 
		
		if(uKeyString.equalsIgnoreCase("digital_signature"))		
			keyUsage.set("digital_signature",Boolean.TRUE);
		else if (uKeyString.equalsIgnoreCase("data_encipherment"))
			keyUsage.set("data_encipherment",Boolean.TRUE);
		else if (uKeyString.equalsIgnoreCase("encipher_only"))
			keyUsage.set("encipher_only",Boolean.TRUE);
		else if (uKeyString.equalsIgnoreCase("decipher_only"))
			keyUsage.set("decipher_only",Boolean.TRUE);
		else if (uKeyString.equalsIgnoreCase("non_repudiation"))
			keyUsage.set("non_repudiation",Boolean.TRUE);
		else if (uKeyString.equalsIgnoreCase("key_encipherment"))
			keyUsage.set("key_encipherment",Boolean.TRUE);
		else if (uKeyString.equalsIgnoreCase("key_agreement"))
			keyUsage.set("key_agreement",Boolean.TRUE);		
		
		else
			throw new PkRejectionException(PkNLSConstants.CERT_BAD_KEY_USAGE);
	}
		return keyUsage;
		}
		
		
		
		
		
		/**
		 * Maps names to extended key usage OIDs in list order, ignoring case; a repeated name adds
		 * its OID again. Any unrecognised name rejects the request with CERT_BAD_KEY_USAGE.
		 */
		private	ExtKeyUsageExtension setextKeyUsageExt(List<String> extkUsage) throws IOException, PkRejectionException
		{
			
			ExtKeyUsageExtension extkeyUsage = null;
			Vector <ObjectIdentifier> v = new Vector<ObjectIdentifier>();
			Iterator <String>it = extkUsage.iterator();
			while(it.hasNext()){
			String extUKeyString = it.next();
			if (debug != null)
				debug.trace("klmapi", className, "setextKeyUsageExt","Processing :" + extUKeyString);

	
			/*
			* The extKeyUsage Strings as passed by the caller.
			*/ 
			
			
	if(extUKeyString.equalsIgnoreCase("ServerAuth_Id"))		
			
					v.add(PKIXExtensions.ServerAuth_Id);
	else if(extUKeyString.equalsIgnoreCase("ClientAuth_Id"))			
			
					v.add(PKIXExtensions.ClientAuth_Id);
	else if(extUKeyString.equalsIgnoreCase("CodeSigning_Id"))					
			
					v.add(PKIXExtensions.CodeSigning_Id);
	else if(extUKeyString.equalsIgnoreCase("EmailProtection_Id"))						
			
					v.add(PKIXExtensions.EmailProtection_Id);
	else if(extUKeyString.equalsIgnoreCase("IPSecEndSystem_Id"))							
			
					v.add(PKIXExtensions.IPSecEndSystem_Id);
	else if(extUKeyString.equalsIgnoreCase("IPSecTunnel_Id"))								
			
					v.add(PKIXExtensions.IPSecTunnel_Id);
	else if(extUKeyString.equalsIgnoreCase("IPSecUser_Id"))									
			
					v.add(PKIXExtensions.IPSecUser_Id);
	else if(extUKeyString.equalsIgnoreCase("TimeStamping_Id"))										
			
					v.add(PKIXExtensions.TimeStamping_Id);
	

	else									
		throw new PkRejectionException(PkNLSConstants.CERT_BAD_KEY_USAGE);
	
			
	}
			  // The vector is empty only when the input list was empty, the one case that returns
			  // null; the caller skips empty lists, so it never receives null.
			  if(v.size() > 0)
				  extkeyUsage = new ExtKeyUsageExtension(v);
			  
			return extkeyUsage;
			
			
		}
		
		
		
		/**
		 * Converts dotted IPv4 text into four bytes by parsing the first four parts as decimal
		 * numbers. Values above 127 wrap into negative bytes with the same bit pattern; for
		 * example, "192" becomes byte -64, which is 0xC0. A non-numeric part throws
		 * NumberFormatException.
		 */
		private byte[] getIPAddress(String ipString) {
			String[] splitString = PkString.split(ipString,".");
			byte[] ipAddress = new byte[4];
			ipAddress[0] = new Integer(splitString[0]).byteValue();
			ipAddress[1] = new Integer(splitString[1]).byteValue();
			ipAddress[2] = new Integer(splitString[2]).byteValue();
			ipAddress[3] = new Integer(splitString[3]).byteValue();
			return ipAddress;
		}

		/**
		 * Reads the list by position, not by content: index 0 is an email address, 1 a DNS name, 2
		 * a URI and 3 an IPv4 address. Null entries are skipped and entries past index 3 are
		 * ignored, so a list with only entries 0 and 3 set yields an email name and an IP name.
		 * Returns null when every checked entry is null.
		 */
		private SubjectAlternativeNameExtension createSubjectAltName(List<String> subjectAltNames) throws Exception {
			SubjectAlternativeNameExtension sub = null;
			if (subjectAltNames != null) {
				GeneralNames gen = new GeneralNames();
				boolean altnameSpecified = false;
				int length = subjectAltNames.size();
				if (subjectAltNames.get(0) != null) {
					if (debug != null)
						debug.trace("klmapi", className, "createSubjectAltName","Processing :" + subjectAltNames.get(0));
					gen.addElement(new RFC822Name(subjectAltNames.get(0)));
					altnameSpecified = true;
				}
				if (length > 1 && subjectAltNames.get(1) != null) {
					if (debug != null)
						debug.trace("klmapi", className, "createSubjectAltName","Processing :" + subjectAltNames.get(1));
					gen.addElement(new DNSName(subjectAltNames.get(1)));
					altnameSpecified = true;
				}
				if (length > 2 && subjectAltNames.get(2) != null) {
					if (debug != null)
						debug.trace("klmapi", className, "createSubjectAltName","Processing :" + subjectAltNames.get(2));
					gen.addElement(new URIName(subjectAltNames.get(2)));
					altnameSpecified = true;
				}
				if (length > 3 && subjectAltNames.get(3) != null) {
					if (debug != null)
						debug.trace("klmapi", className, "createSubjectAltName","Processing :" + subjectAltNames.get(3));
					gen.addElement(new IPAddressName(getIPAddress(subjectAltNames.get(3))));
					altnameSpecified = true;
				}
				if (altnameSpecified)
					sub = new SubjectAlternativeNameExtension(gen);
			} else if (debug != null) {
				debug.trace("klmapi", className, "createSubjectAltName","No subject Alt Names provided");
			}
			return sub;
		}
		
		
		/**
		 * Signs ssCert in place with ssKey's private key, so it must run after
		 * generateSsCertificate has set ssCert.
		 */
		private void ssCertSign(String signAlgorithm,String provider) throws PkRejectionException
		{
			if (debug != null)
				debug.trace("klmapi", className, "ssCertSign","Signing with :" + signAlgorithm);
			try {
				((X509CertImpl)ssCert).sign(ssKey.getPrivate(),signAlgorithm,provider);
			} catch (NoSuchAlgorithmException nsae) {
				throw new PkRejectionException(PkNLSConstants.NO_SUCH_ALGORITHM_EXCEPTION,nsae);
			} catch (InvalidKeyException ike) {
				// A private key unusable with the named algorithm is reported as
				// CERT_BAD_KEY_USAGE.
				throw new PkRejectionException(PkNLSConstants.CERT_BAD_KEY_USAGE,ike);
			} catch (NoSuchProviderException nspe) {
				throw new PkRejectionException(PkNLSConstants.INVALID_PROVIDER,nspe);
			} catch (SignatureException se) {
				throw new PkRejectionException(PkNLSConstants.BAD_SS_CERT_SIGNATURE,se);
			} catch (CertificateException ce) {
				throw new PkRejectionException(PkNLSConstants.INVALID_CERTIFICATE, ce);
			}
			if (debug != null)
				debug.trace("klmapi", className, "ssCertSign","Signed OK by provider :" + provider);
		}
		
	   
		public PrivateKey getKey() {
			return ssKey.getPrivate();
		}

		public X509Certificate getCertificate() {
			return ssCert;
		}
		
		public PublicKey getPublicKey()
		{
			return ssKey.getPublic();
		}

		/**
		 * Read back from the built certificate rather than from the DN string the caller supplied.
		 */
		public String getSubjectName()
		{
			return ssCert.getSubjectDN().getName();
		}
		
		public String getSigAlg()
		{
			return ssCert.getSigAlgName();
		}

		/**
		 * Null when no identifier was computed.
		 */
		public byte[] getSubjectKeyIdentifier(){

			return ssKeyIdentifier;
		}
		
		/**
		 * Stores the private key with a one-element chain holding only this self-signed
		 * certificate. The checks run alias, then keystore, then password, so a call missing
		 * several of these reports the alias problem first. Under KeyStore rules, an existing
		 * entry with the same alias is replaced.
		 */
		public void setToKeyStore(String alias, String password, KeyStore ks)
		throws PkException {
			
			if (alias == null || alias.length() == 0) {
				throw new PkException(PkNLSConstants.HTTP_BAD_OR_MISSING_ALIAS);
			}
			
			
			if (ks == null) {
				throw new PkException(PkNLSConstants.MISSING_KEYSTORE);
			}
			
			if (password == null || password.length() == 0) {
				throw new PkException(PkNLSConstants.TUI_INVALIDPWD);
			}
			
			X509Certificate[] chain = new X509Certificate[1];

			chain[0] = ssCert;

			try {
				ks.setKeyEntry(alias, ssKey.getPrivate(), password
						.toCharArray(), chain);

			} catch (KeyStoreException ke) {
				// A keystore that has not been loaded makes setKeyEntry throw KeyStoreException,
				// which ends up here.
				throw new PkException(PkNLSConstants.EE_INVALID_CONFIG_KEYSTORE);
			}
		}


	}
}
