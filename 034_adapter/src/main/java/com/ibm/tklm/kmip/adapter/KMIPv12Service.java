package com.ibm.tklm.kmip.adapter;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DecryptResponse;
import com.ibm.tklm.common.vobjects.kmip.EncryptResponse;
import com.ibm.tklm.common.vobjects.kmip.Hashv12Response;
import com.ibm.tklm.common.vobjects.kmip.MACResponse;
import com.ibm.tklm.common.vobjects.kmip.MACVerifyResponse;
import com.ibm.tklm.common.vobjects.kmip.SignResponse;
import com.ibm.tklm.common.vobjects.kmip.SignVerifyResponse;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessage;
import com.ibm.tklm.kmip.KMIPMessageExtension;
import com.ibm.tklm.kmip.KMIPPendingException;
import com.ibm.tklm.kmip.KMIPSessionContext;
import com.ibm.tklm.kmip.attributes.CryptographicParameters;
import com.ibm.tklm.kmip.attributes.CryptographicParametersv12;
import com.ibm.tklm.kmip.baseobjects.KMIPProtocolVersion;
import com.ibm.tklm.kmip.util.Utilities;
import com.ibm.tklm.server.api.KMIPEncryptDecryptService;
import com.ibm.tklm.server.api.KMIPMACService;
import com.ibm.tklm.server.api.KMIPRandomNumberGenerationService;
import com.ibm.tklm.server.api.KMIPSignService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * This class provides the implementation for Key Lifecycle Management services for KMIP
 * requests.
 * 
 * This class supports KMIP Specification v1.2 protocol version and extends functionality by
 * providing new v1.2 specific methods 
 * ( eg. query(), rngRetrieve(), rngSeed()  )
 * 
 * This class also overrides methods inherited from its parent class where there
 * is a change in functionality ( eg. encrypt(), decrypt() )
 * 
 * Requests whose implementation has not changed with respect to KMIP v1.2 are handled
 * by the base class KMIPService.
 */
public class KMIPv12Service extends KMIPService implements KMIPv12ServiceInterface {

    /** Class Name */
    private static String CLASS_NAME = KMIPv12Service.class.getName();

    /** The cache of RandomNumberGenerationService for fast repeated access */
    protected static KMIPRandomNumberGenerationService rngService;
    
    /**
     * Static and shared by every instance; the constructor reassigns it, so the most recently
     * constructed instance sets it for all. Used by encrypt and decrypt.
     */
    protected static KMIPEncryptDecryptService encryptDecryptService;
    
    /**
     * Static and shared like encryptDecryptService; sign and verify both go through it.
     */
    protected static KMIPSignService signService;
    
    /**
     * Static and shared like encryptDecryptService; mac and macVerify both go through it.
     */
    protected static KMIPMACService macService;
    
    /** The SKLMConfig singleton instance */
    protected static Config sklmConfig;
    
    /**
     * Recomputed from the "SeedTypeAccepted" property on each rngSeed call. It is cleared only
     * when the property is absent, and it is static, so its state carries over between calls and
     * instances.
     */
    protected static boolean isSeedTypeAcceptedByServer = false;
    
    /**
     * Holds the configured text in its original case; every comparison against it ignores case.
     */
    protected static String seedTypeAcceptedByServer;
    
    /**
     * Parsed from the "SeedLength" property and returned as the seed count for "Partial". It stays
     * 0 until that property is read once.
     */
    protected static int seedLengthSupportedByServer;
    
    private static Logger logger = Logger.getLogger(KMIPv12Service.class.getName());

    /**
     * Constructor
     * 
     * @throws KLMException
     */
    public KMIPv12Service()
            throws KLMException {
        // Cache the services for fast repeated access
        rngService = ServiceFactory.getKMIPRandomNumberGenerationService();
        // All three services are static, so each new instance replaces the ones seen by existing
        // instances.
        encryptDecryptService = ServiceFactory.getKMIPEncryptionDecryptionService();
        signService = ServiceFactory.getKMIPSignService();
        macService = ServiceFactory.getKMIPMACService();
    }

    /*
   	 * KMIP v1.2 interoperability list of supported operation codes
   	 */
   	private static final int[] SUPPORTED_OPERATIONS_v12_INTEROP = new int[] { 1, 3, 2, 10, 18, 13, 9, 15,
   			20, 12, 11, 17, 8, 14, 16, 24, 19, 4, 29, 6, 7, 31, 32, 37, 33, 34, 39 };
   	
    /**
     * Implementation for KMIPv12 Specification of Query
     * 
     * The Query request contains the data necessary to retrieve all required
     * metadata for a Query.
     * 
     * @param operations
     *            A Boolean field to indicate that the server SHALL return the 
     *            information about what operations are available via the KMIP service
     * @param objectTypes
     *            A Boolean field to indicate that the server SHALL return the 
     *            object types (e.g. Key) that it is able to operate on.
     * @param serverInfo
     *            A Boolean field to indicate that the server SHALL return the static
     *            information about the server such as vendor identification and server name.
     * @param applicationNamespaces
     *            A Boolean field to indicate that the server SHALL return the list of 
     *            the Application Namespaces that the server supports.
     * @param extensionList
     *            A Boolean field to indicate that the server SHALL return information 
     *            regarding vendor specific server extensions.
     * @param extensionMap
     *            A Boolean field to indicate that the server SHALL return information 
     *            regarding vendor specific server extensions by mapping an extension
     *            tag / name to an extension tag value.
     * @param attestationTypes
     *            A Boolean field to indicate that the server SHALL return the attestation types 
     *            of Client Message Extensions that are supported by the server
     * @param context
     *            the KMIP session context
     * @param ext
     *            the KMIP message extension
     */
    @Override
    public void query(QueryResponsev12 res, boolean operations, boolean objectTypes, boolean serverInfo,
            boolean applicationNamespaces, boolean extensionList, boolean extensionMap, 
            boolean attestationTypes, KMIPSessionContext context, KMIPMessageExtension ext)
                    throws KMIPException, KMIPPendingException {
        /* fill in the common query information first */
        query(res, operations,objectTypes,serverInfo,applicationNamespaces, extensionList,
        		extensionMap, context, ext);
        
        // The common query fill runs first, so the v1.2 interop list is applied afterwards. With
        // "KMIPInterop" off, the operations from the common fill stay as they are.
        if (operations) {
        	// KMIP v12 interoperability list of supported operations
        	if(TKLMUtil.convertStringToBool("KMIPInterop")){
        		res.setOperation(SUPPORTED_OPERATIONS_v12_INTEROP);
        	}
        }
        
        // An empty list rather than null, so the response states that no attestation types are
        // supported.
        if(attestationTypes){
        	// no attestation types are supported
        	ArrayList<Integer> supportedAttestationTypes = new ArrayList<Integer>();
        	res.setAttestationTypes(supportedAttestationTypes);
        }
    
    }

    /**
     * Implementation for v12 Specification of RNGRetrieve
     * 
     * The RNG Retrieve operation is used to retrieve random bytes from the KMIP Server.
     * 
     * @param dataLength
     *            The number of bytes requested from the Server.
     * @param context
     *            the KMIP session context
     * @param ext
     *            the KMIP message extension
     * 
     * @throws KMIPException,
     *             KMIPPendingException
     * 
     * @return returns the retrieved number of random bytes.
     */
    @Override
    public byte[] rngRetrieve(Integer dataLength, KMIPSessionContext context, KMIPMessageExtension ext)
            throws KMIPException, KMIPPendingException {
    	// Every v1.2 RNG and crypto operation here is gated on the "KMIPInterop" property. When it
    	// is false, the request fails before any extension check or service call.
    	if(!TKLMUtil.convertStringToBool("KMIPInterop")){
    		throw new KMIPException(5,
    				"Requested operation not supported in KMIP version indicated in client request");
    	}
    	// The critical-extension check runs before the RNG service is touched.
    	rejectCriticalMessageExtension(context, ext);
    	
        // Starts as an empty array, so the caller gets zero bytes rather than null if
        // handleException returns without throwing.
        byte[] answer = new byte[0];
        try {
            answer = rngService.retrieve(dataLength);
        } catch (Exception e) {
            super.handleException(e);
        }
        return answer;
    }
    
    /**
     * Implementation for v12 Specification of RNGSeed
     * 
     * The RNG Seed operation is used to seed the KMIP Server's Random Number 
     * Generator (RNG). If used, this operation SHOULD be called by the client prior to invoking 
     * the RNG Retrieve operation.
     * 
     * @param data
     *            byte array to seed the KMIP Servers RNG.
     * @param context
     *            the KMIP session context
     * @param ext
     *            the KMIP message extension
     * 
     * @throws KMIPException,
     *             KMIPPendingException
     * 
     * @return returns the count of of random bytes used to seed the KMIP Servers RNG.
     */
    @Override
    public int rngSeed(byte[] data, KMIPSessionContext context, KMIPMessageExtension ext)
            throws KMIPException, KMIPPendingException {
    	if(!TKLMUtil.convertStringToBool("KMIPInterop")){
    		throw new KMIPException(5,
    				"Requested operation not supported in KMIP version indicated in client request");
    	}
    
    	// -1 reaches the caller only if handleException returns without throwing.
    	int answer = -1;
    	
    	//SeedLength
    	String seedLength = TKLMUtil.getStringProperty("SeedLength");
    	// A non-numeric SeedLength throws NumberFormatException here, outside the try below.
    	if(seedLength != null){
    		seedLengthSupportedByServer = Integer.parseInt(seedLength);
    	}

    	//SeedTypeAccepted
    	String seedType = TKLMUtil.getStringProperty("SeedTypeAccepted");
    	// The property is re-read on every call, so a configuration change applies to the next
    	// seed request. A value other than the four listed leaves both static fields as an earlier
    	// call set them.
    	if(seedType != null){
    		//The seedType can be "Complete" | "Partial" | "Ignore" | "Deny" or not present
    		//If not present set isSeedTypeAcceptedByServer = false
    		//If present with one of the above values, accept that seed type
    		
    		if("Complete".equalsIgnoreCase(seedType) || "Partial".equalsIgnoreCase(seedType)
    				|| "Ignore".equalsIgnoreCase(seedType) || "Deny".equalsIgnoreCase(seedType)){
    			isSeedTypeAcceptedByServer = true;
    			seedTypeAcceptedByServer = seedType;
    		}    		
    	}else{
    		isSeedTypeAcceptedByServer = false;
    	}
    	
    	// Example: with "Complete" and a 32-byte seed the answer is 32. With "Partial" and
    	// SeedLength 16 the answer is 16 whatever the seed length. "Ignore" gives 0.
    	if(isSeedTypeAcceptedByServer == true){
    		try {
    			if ("Complete".equalsIgnoreCase(seedTypeAcceptedByServer)) {
    				answer = data.length;
    			} else if ("Partial".equalsIgnoreCase(seedTypeAcceptedByServer)) {
    				answer = seedLengthSupportedByServer;
    			} else if ("Ignore".equalsIgnoreCase(seedTypeAcceptedByServer)) {
    				answer = 0;
    			} else if ("Deny".equalsIgnoreCase(seedTypeAcceptedByServer)) {
    				// Thrown inside the try, so "Deny" goes through handleException like any other
    				// failure.
    				throw new KMIPException(12,"DENIED");
    			}
    		} catch (Exception e) {
    			super.handleException(e);
    		}
    		return answer;
    	}else{
    		// Reached when no seed type has been accepted, for example when SeedTypeAccepted is
    		// not configured.
    		throw new KMIPException(12,"DENIED");
    	}
    	
    }
    
    /**
     * Version 1.1 or 1.2
     * 
     * @see com.ibm.tklm.kmip.adapter.KMIPService#isVersionSupported(com.ibm.tklm.kmip.KMIPSessionContext,
     *      com.ibm.tklm.kmip.KMIPMessage)
     */
    @Override
    public boolean isVersionSupported(KMIPSessionContext context, KMIPMessage req)
            throws KMIPException {
        // The v1.1 check in the parent runs first; only if it fails is an exact match against
        // kmipv12 tried.
        KMIPProtocolVersion reqVersion = req.getHeader().getProtocolVersion();
        if (super.isVersionSupported(context, req)) {
            return true;
        }
        return kmipv12.equals(reqVersion);
    }
    
     /*
      * Perform encryption using the unique database generated ID for the key.
      */
     @Override
     public EncryptResponse encrypt(String uniqueIdentifier,
             CryptographicParameters cryptographicParameters, byte[] data,
             byte[] ivCounterNonce, KMIPSessionContext context,
             KMIPMessageExtension ext) throws KMIPException {
     	if(!TKLMUtil.convertStringToBool("KMIPInterop")){
     		throw new KMIPException(5,
     				"Requested operation not supported in KMIP version indicated in client request");
     	}
     	// The extension check runs before the user session is filled in and the parameters are
     	// converted.
     	rejectCriticalMessageExtension(context, ext);
     	
         final String METHOD_NAME = "encrypt";
         debug.trace("kmipserver", CLASS_NAME, METHOD_NAME, "encrypt called");
         KLMUserSession userSession = fillInKMIPUserSession(context);
         byte[] encryptedData = null;
         // Null when the request carries no cryptographic parameters; the service then receives
         // null.
         Parameters cryptoParam = getParameters(cryptographicParameters);
         try {
             return encryptDecryptService.encrypt(uniqueIdentifier, cryptoParam,
                     data, ivCounterNonce, userSession);
         } catch (KLMException e) {
             e.printStackTrace();
             // Any KLMException from the service is reported as DENIED, with the original kept as
             // the cause.
             throw new KMIPException(12,"DENIED",e);
         }
     }
     
     /**
  	 * convert KMIP cryptographic parameters to KLM format
  	 * 
  	 * @param cryptographicParameters KMIP format
  	 * @return KLM format
  	 */
     @Override
     protected Parameters getParameters(CryptographicParameters cryptographicParameters){
     	// A null input gives a null result; a non-null input always gives a Parameters object,
     	// even if every field is absent.
     	Parameters cryptoParam = null;
         if(cryptographicParameters != null) {
         	Parameters.Mode mode = null;
         	Parameters.Hash hash = null;
         	Parameters.Padding padding = null;
         	Parameters.Role role = null;
         	Parameters.IVFlag ivFlag = null;
         	Parameters.Crypto crypto = null; 
         	Parameters.SaltLength saltLength = null;
         	Parameters.PSource pSource = null;
         	Parameters.MaskGeneratorAlgorithm maskGenerator = null;
         	Parameters.MaskGeneratorHashingAlgorithm maskGenHashAlgo = null;
             Parameters.TagLength tagLength = null;
             
             if(cryptographicParameters.getHashingAlgorithm() != null)
             	hash = new Parameters.Hash(cryptographicParameters.getHashingAlgorithm());
             if(cryptographicParameters.getPaddingMethod() != null)
             	padding = new Parameters.Padding(cryptographicParameters.getPaddingMethod());
             if(cryptographicParameters.getBlockCipherMode() != null)
             	mode = new Parameters.Mode(cryptographicParameters.getBlockCipherMode()); 
             if(cryptographicParameters.getKeyRoleType() != null)
                 role = new Parameters.Role(cryptographicParameters.getKeyRoleType());
             // The flag is a primitive boolean, so false counts as absent and an IVFlag is built
             // only for true.
             if(cryptographicParameters.getIvFlag() != false)
             	ivFlag = new Parameters.IVFlag(cryptographicParameters.getIvFlag());
             if(cryptographicParameters.getCryptoAlgoithm() != null)
             	crypto = new Parameters.Crypto(cryptographicParameters.getCryptoAlgoithm());
             if(cryptographicParameters.getSaltLength() != null)
             	saltLength = new Parameters.SaltLength(cryptographicParameters.getSaltLength());
             if(cryptographicParameters.getPSource() != null)
             	pSource = new Parameters.PSource(cryptographicParameters.getPSource());
             if(cryptographicParameters.getMaskGenerator() != null)
             	maskGenerator = new Parameters.MaskGeneratorAlgorithm(cryptographicParameters.getMaskGenerator());
             if(cryptographicParameters.getMaskGenHashAlgorithm() != null)
             	maskGenHashAlgo = new Parameters.MaskGeneratorHashingAlgorithm(cryptographicParameters.getMaskGenHashAlgorithm());
             if(cryptographicParameters.getTagLength() != null)
             	tagLength = new Parameters.TagLength(cryptographicParameters.getTagLength());
             	
             // Absent fields are passed as null. The argument order must match the ParametersValue
             // constructor: mode, hash, padding, role, ivFlag, crypto, saltLength, pSource,
             // maskGenerator, maskGenHashAlgo, tagLength.
             Parameters.ParametersValue cryptoParamValue = new Parameters.ParametersValue
             		(mode, hash, padding, role, ivFlag, crypto, saltLength, pSource,
             				maskGenerator, maskGenHashAlgo, tagLength);
             cryptoParam = new Parameters(cryptoParamValue);
             
         }
         
         return cryptoParam;
         
     }


     /*
      * Perform decryption using the unique database generated ID for the key.
      */
     @Override
     public DecryptResponse decrypt(String uniqueIdentifier,
             CryptographicParameters cryptographicParameters, byte[] data,
             byte[] ivCounterNonce, KMIPSessionContext context,
             KMIPMessageExtension ext) throws KMIPException {
     	if(!TKLMUtil.convertStringToBool("KMIPInterop")){
     		throw new KMIPException(5,
     				"Requested operation not supported in KMIP version indicated in client request");
     	}
     	rejectCriticalMessageExtension(context, ext);
     	
         final String METHOD_NAME = "decrypt";
         debug.trace("kmipserver", CLASS_NAME, METHOD_NAME, "decrypt called");
         byte[] decryptedData = null;
         // A null or empty identifier is rejected before the session or the parameters are built.
         if (uniqueIdentifier != null && !uniqueIdentifier.isEmpty()) {
             KLMUserSession userSession = fillInKMIPUserSession(context);
             Parameters cryptoParam = getParameters(cryptographicParameters);
             try {
                 return encryptDecryptService.decrypt(uniqueIdentifier,
                         cryptoParam, data, ivCounterNonce, userSession);
             } catch (KLMException e) {
                 e.printStackTrace();
                 // Only this exact message text, after trimming, maps to DENIED; every other
                 // KLMException maps to "missing-iv".
                 if(e.getMessage().trim().equals(
                		 "Key cannot be processed now as process start date is of later date.")){
                	 throw new KMIPException(12,"DENIED",e);
                 }else{
                	 throw new KMIPException(4,"missing-iv",e);
                 }
             }
         } else {
             throw new KMIPException(7,
                     "Unique Identifier is missing");             
         }
     }
     
     /*
      * This method validates the input for the Hash operation.
      */
     protected void checkHashInput(CryptographicParametersv12 cryptographicParameters,
             byte[] data) throws KMIPException {		
     	// Checks run in this order, and only the first missing item is reported: data, then
     	// parameters, then the hashing algorithm.
     	if (data == null) {
             throw new KMIPException(7,
                     "Data is missing");
         } else if(cryptographicParameters == null) {
             throw new KMIPException(7,
                     "Cryptographic Parameters are not specified");
     	} else if(cryptographicParameters.getHashingAlgorithm() == null)  {
             throw new KMIPException(7,
                     "Hashing algorithm is not specified");
     	}
     }
    
    /**
	 * The Hash operation is used to obtain a hash for data.
	 * 
	 * The necessary information to perform the hash is the data itself and
	 * a specification of the hash to be performed. The hash is returned in
	 * the response.
	 * 
	 * @param cryptographicParameters Specifies the cryptographic
	 * parameters of algorithm to be used for the hashing operation.
	 * @param data Specifies the data to be hashed.
	 * @param context the KMIP session context.
	 * @param ext the KMIP message extension.
	 * @return the hashed data.
	 * @throws KMIPException in case of lower level failures.
	 * @throws KMIPPendingException in case of pending events.
	 */
	@Override
    public Hashv12Response hash(CryptographicParametersv12 cryptographicParameters,
			byte[] data, KMIPSessionContext context,
			KMIPMessageExtension ext) throws KMIPException,
			KMIPPendingException {
		checkHashInput(
				cryptographicParameters, data);
		// Maps the KMIP hashing algorithm to the name MessageDigest.getInstance expects. A name
		// the JCA providers do not know leads to the "not supported" exception below.
		String hashAlgString = Utilities
				.getHashingAlgorithm(cryptographicParameters.getHashingAlgorithm());
		try {
	        // A new MessageDigest is created per call, so no digest state is shared between
	        // requests or threads.
	        MessageDigest md = MessageDigest.getInstance(hashAlgString);
	        md.reset();
	        byte[] digest = md.digest(data);
	        // The digest is written to the log only at debug level.
	        logger.debug("Utilities: " + Utilities.byteArrayToLowerHexString(digest));
	        return new Hashv12Response(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new KMIPException(8,
					"Hashing algorithm not supported");
		}
	
	}
    
    /*
     * This method validates the input for the Sign operation.
     */
    protected void checkSignInput(String uniqueIdentifier,
    		CryptographicParameters cryptographicParameters, byte[] data) 
    	throws KMIPException {
	    	// An empty string is treated the same as null. The cryptographic parameters are not
	    	// checked here.
	    	if (uniqueIdentifier == null || "".equals(uniqueIdentifier)) {
	            throw new KMIPException(7,
	                    "Key Unique Identifier is missing");
	        }else if (data == null) {
	            throw new KMIPException(7,
	                    "Data is missing");
	        } 
    }

    /*
     * Perform sign using the unique database generated ID for the key.
     */
    @Override
    public SignResponse sign(String uniqueIdentifier,
            CryptographicParametersv12 cryptographicParameters, byte[] data,
            KMIPSessionContext context, KMIPMessageExtension ext)
            throws KMIPException, KMIPPendingException {
    	if(!TKLMUtil.convertStringToBool("KMIPInterop")){
    		throw new KMIPException(5,
    				"Requested operation not supported in KMIP version indicated in client request");
    	}
    	rejectCriticalMessageExtension(context, ext);
    	
        final String METHOD_NAME = "sign";
        debug.trace("kmipserver", CLASS_NAME, METHOD_NAME,
                "sign method called");
        // As in decrypt, a null or empty identifier fails before the session is filled in.
        if (uniqueIdentifier != null && !uniqueIdentifier.isEmpty()) {
            KLMUserSession userSession = fillInKMIPUserSession(context);
            Parameters cryptoParam = getParameters(cryptographicParameters);
            try {
                return signService.sign(uniqueIdentifier,
                        cryptoParam, data, userSession);
            } catch (KLMException e) {
                e.printStackTrace();
                throw new KMIPException(12,"DENIED",e);
            }
        } else {
            throw new KMIPException(7,
                    "Unique Identifier is missing");
        }
    }

    /**
     * Verification uses the same signService as sign; any KLMException is reported as DENIED.
     */
    @Override
	public SignVerifyResponse verify(String uniqueIdentifier,
			CryptographicParametersv12 cryptographicParameters, byte[] data, byte[] signature,
			KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException {
    	if(!TKLMUtil.convertStringToBool("KMIPInterop")){
    		throw new KMIPException(5,
    				"Requested operation not supported in KMIP version indicated in client request");
    	}
    	rejectCriticalMessageExtension(context, ext);
    	
        final String METHOD_NAME = "sign";
        debug.trace("kmipserver", CLASS_NAME, METHOD_NAME,
                "sign method called");
        if (uniqueIdentifier != null && !uniqueIdentifier.isEmpty()) {
            KLMUserSession userSession = fillInKMIPUserSession(context);
            Parameters cryptoParam = getParameters(cryptographicParameters);
            try {
                return signService.verify(uniqueIdentifier, cryptoParam, data,
                        signature, userSession);
            } catch (KLMException e) {
                e.printStackTrace();
                throw new KMIPException(12,"DENIED",e);
            }
        } else {
            throw new KMIPException(7,
                    "Unique Identifier is missing");
        }
    }

    /**
     * Unlike the other operations here, a MAC failure maps to code 10 with its own message rather
     * than to DENIED.
     */
    @Override
	public MACResponse mac(String uniqueIdentifier,
			CryptographicParametersv12 cryptographicParameters, byte[] data,
			KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException {
    	if(!TKLMUtil.convertStringToBool("KMIPInterop")){
    		throw new KMIPException(5,
    				"Requested operation not supported in KMIP version indicated in client request");
    	}
    	rejectCriticalMessageExtension(context, ext);
    	
        final String METHOD_NAME = "mac";
        debug.trace("kmipserver", CLASS_NAME, METHOD_NAME,
                "mac method called");
        if (uniqueIdentifier != null && !uniqueIdentifier.isEmpty()) {
            KLMUserSession userSession = fillInKMIPUserSession(context);
            Parameters cryptoParam = getParameters(cryptographicParameters);
            // Assigned inside the try and returned after it, so it is only returned when the
            // service did not throw.
            MACResponse macRes = null;
            try {
                macRes = macService.mac(uniqueIdentifier, cryptoParam,
                        data, userSession);
            } catch (KLMException e) {
                e.printStackTrace();
                throw new KMIPException(10,
                                "Generation of mac on data failed",e);
            }
            return macRes;
        } else {
            throw new KMIPException(7,
                    "Unique Identifier is missing");
        }
    }

    /**
     * Same flow as mac, but a KLMException maps to DENIED, as in sign and verify.
     */
    @Override
	public MACVerifyResponse macVerify(String uniqueIdentifier,
			CryptographicParametersv12 cryptographicParameters, byte[] data, byte[] mac,
			KMIPSessionContext context, KMIPMessageExtension ext)
			throws KMIPException, KMIPPendingException {
    	if(!TKLMUtil.convertStringToBool("KMIPInterop")){
    		throw new KMIPException(5,
    				"Requested operation not supported in KMIP version indicated in client request");
    	}
    	rejectCriticalMessageExtension(context, ext);
    	
        final String METHOD_NAME = "macVerify";
        debug.trace("kmipserver", CLASS_NAME, METHOD_NAME,
                "macVerify method called");
        if (uniqueIdentifier != null && !uniqueIdentifier.isEmpty()) {
            KLMUserSession userSession = fillInKMIPUserSession(context);
            Parameters cryptoParam = getParameters(cryptographicParameters);

            try {
                return macService.macVerify(uniqueIdentifier, cryptoParam,
                        data, mac, userSession);
            } catch (KLMException e) {
                e.printStackTrace();
                throw new KMIPException(12,"DENIED",e);
            }
        } else {
            throw new KMIPException(7,
                    "Unique Identifier is missing");
        }
    }
	

}
