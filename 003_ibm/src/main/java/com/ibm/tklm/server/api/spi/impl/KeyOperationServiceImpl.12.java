package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.TklmDataStoreException;
import com.ibm.tklm.common.exception.kmip.CryptoFailureException;
import com.ibm.tklm.common.exception.kmip.FeatureNotSupportedException;
import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.exception.kmip.InvalidMessageException;
import com.ibm.tklm.common.exception.kmip.ItemNotFoundException;
import com.ibm.tklm.common.exception.kmip.KMIPException;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.WrapData;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Parameters;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.OriginalCreation;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.DerivationMethod;
import com.ibm.tklm.common.vobjects.kmip.enums.HashAlgorithmType;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.KLMDeviceTypeObject;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KLMResource;
import com.ibm.tklm.server.api.kmip.Utilities;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.KeyOperationServiceSpi;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Lists, searches and derives keys, limiting listing and search to device types the user may
 * access.
 */
public class KeyOperationServiceImpl extends KeyOperationServiceSpi {

	private DataStoreLocal store = null;
	private KMIPDataStoreLocal kmipStore = null; 

	private static String className = KeyOperationServiceImpl.class.getName();

	private static KMSDebug debug = APIUtil.getDebug();

	private AuthorizationService authService = null;

	@Override
	public List getKeysInStore(KLMUserSession user, String storeName, String keyType, Integer keyState, String prefix, int offSet, int numOfKeys, String deviceType, String sortCol, boolean needCount, CountHolder cntHolder)
			throws KLMException {

		debug.serviceEntry("klmapi", className, "getKeysInStore key type=" + keyType + ", key state="
				+ keyState + ", prefix=" + prefix + "offSet=" + offSet + "numOfKeys=" + numOfKeys + " device type=" + deviceType);

		// A null or negative state means no state filter.
		int[] keyStates = null;
		if (keyState != null && keyState > -1) {
			keyStates = new int[1];
			keyStates[0] = keyState;
		}
		
		String[] keyTypes = null;

		Collection<String> deviceTypeCol = new ArrayList<String>();
		if (deviceType != null) {
			KLMDeviceType dType = new KLMDeviceType();
			dType.setName(deviceType);
			KLMResource res = new KLMDeviceTypeObject(dType);
			// An explicit device type must be permitted for listing, or checkPermission decides
			// the outcome.
			this.authService.checkPermission(user, KLMOperation.Key_List, res);
			deviceTypeCol.add(deviceType);
		} else {
			Collection<KLMResource> res = this.authService.getAccessibleResources(user,
					KLMOperation.Key_List);
			// No accessible device types yields null, not an empty list. This is decided before
			// the numOfKeys check, so even a request for zero keys is refused this way.
			if (res == null || res.isEmpty()) {
				return null;
			} else {
				Iterator it = res.iterator();
				while(it.hasNext()){
					KLMDeviceTypeObject dtobj = (KLMDeviceTypeObject)it.next();
					deviceTypeCol.add(dtobj.getDeviceType().getName());
				}
			}
		}

		// Zero keys skips the store query, but only after permission has been settled.
		if (numOfKeys == 0) {
			return new ArrayList<KLMKey>(0);
		}
		
		// A null type means all types, "secretkey" and "privatekey" match regardless of case, and
		// anything else is rejected.
		if(keyType != null){
			if(keyType.equalsIgnoreCase("secretkey")){
				keyTypes = new String[1];
				keyTypes[0]= ObjectType.ObjectTypes.SYMMETRIC_KEY.name();
			}else if(keyType.equalsIgnoreCase("privatekey")){
				keyTypes = new String[1];
				keyTypes[0]= ObjectType.ObjectTypes.PRIVATE_KEY.name();
			}else{
				throw new KLMException("CTGKM0742E", new Object[]{ keyType });
			}			
		}
		
		deviceTypeCol = APIUtil.getDeviceTypeList(deviceTypeCol);
		debug.trace("klmapi", className,
				"getKeysInStore(KLMUserSession, String, String, String, String, String)",  "accessible keys' device types are" +  deviceTypeCol);
		
		String[] deviceTypesArray = deviceTypeCol.toArray(new String[0]);
		
		List result = this.store.searchKeysInKeyStoreUsingAliasPattern(storeName,  prefix, keyStates, keyTypes, offSet, numOfKeys,
				deviceTypesArray, sortCol, needCount, cntHolder);	

		debug.serviceExit("klmapi", className, "getKeysInStore");
		return result;

	}

	@Override
	public Collection searchKeys(KLMUserSession user, KLMKey keyTemplate, int offset, int count) throws KLMException {
		debug.serviceEntry("klmapi", className, "searchKeys(KLMUserSession, KLMKey) " + keyTemplate);
		int deviceType = keyTemplate.getDeviceType();
		List<Integer> deviceInputTypeList = keyTemplate.getDeviceTypes();
		// Only the first entry is tested against -1. The permission check uses the template's
		// single device type, not each list entry.
		if ((deviceInputTypeList != null && !deviceInputTypeList.isEmpty()) && deviceInputTypeList.iterator().next() != -1) {
			KLMDeviceType dType = new KLMDeviceType();
			dType.setInstanceId(deviceType);
			KLMResource res = new KLMDeviceTypeObject(dType);
			this.authService.checkPermission(user, KLMOperation.Certificate_List, res);
		} else {
			Collection<KLMResource> res = this.authService.getAccessibleResources(user,
					KLMOperation.Key_List);
			if (res == null || res.isEmpty()) {
				return null;
			} else {
				debug.trace("klmapi", className, "searchKeys",  "accessible resources:");
				Iterator<KLMResource> it = res.iterator();
				while (it.hasNext()) {
					KLMDeviceTypeObject dTypeObj = (KLMDeviceTypeObject) it.next();
					KLMDeviceType dType = dTypeObj.getDeviceType();
					debug.trace("klmapi", className, "searchKeys",  dType.toString());
					// A list that starts with -1 is kept, and the accessible instance ids are
					// appended after it.
					if(deviceInputTypeList == null){
						deviceInputTypeList = new ArrayList<Integer>();
					}
					deviceInputTypeList.add(dType.getInstanceId());
				}
			}
		}
		deviceInputTypeList = APIUtil.getDeviceTypeIntList(deviceInputTypeList);
		// This changes the caller's template, which keeps the widened device type list after the
		// call.
		keyTemplate.setDeviceTypes(deviceInputTypeList);
		Collection<KLMKey> keyCol = null;
		try {
			keyCol = this.store.searchKeysMeta(keyTemplate, offset, count);
		} catch (TklmDataStoreException ex) {
			debug.trace("klmapi", className,
					"searchKeys(KLMUserSession, KLMKey)", ex);
			throw ex;
		}
		debug.serviceExit("klmapi", className, "searchKeys(KLMUserSession, KLMKey)");
		return keyCol;
	}
	
	
	@Override
	public KLMKey derivekey(KLMUserSession context, ObjectType.ObjectTypes cryptoObjectType, KMIPObject originalKey,
			Integer derivationMethod, Name[] templates, Attribute[] attributes, ArrayList<Attribute> serverSuppliedAttrs, byte[] derivationData,
			byte[] initializationVector, int iteration, byte[] salt, Parameters cryptoParam, String applicationName, KLMKeyStore ks)
			throws KMIPException {
		
		String methodName = "derivekey(String, Integer, KMIPDerivationParameters, Name[], Attribute[], ArrayList<Attribute>, KLMUserSession)";

		debug.serviceEntry("klmapi", className, methodName);
		KLMKey klmDerivedKey = null;
		byte[] derivedKeyMaterial = null;
		
		Key origKey =  null;
		// Only symmetric keys and secret data can serve as the derivation base.
		if(originalKey.getObjectType().getObjectType() == ObjectType.ObjectTypes.SYMMETRIC_KEY){
			KLMKey key = (KLMKey) originalKey;
			origKey = key.getKeyMaterial();
		}else if(originalKey.getObjectType().getObjectType() == ObjectType.ObjectTypes.SECRET_DATA){
			SecretData secretData = (SecretData) originalKey;
			origKey = secretData.getKeyMaterial();
		}else{
			throw new InvalidFieldException("KMIPObject type is not supported = "
					+ originalKey.getObjectType());
		}
		
		// A base object without key material is reported as not found, with its UUID.
		if (origKey == null) {
			throw new ItemNotFoundException("CTGKM1558E",
					new Object[] { originalKey.getUUID() });
		}
				
		// This is -1 when no CRYPTOGRAPHIC_LENGTH attribute is given. PBEKeySpec rejects -1, and
		// HASH or HMAC truncate to -1/8 = 0 bytes.
		int specifiedCryptoLength = getCryptographicLength(attributes);
		int derivationHashingAlgorithm = getDerivationHashingAlgorithm(cryptoParam);
		// The hash and method integers are used as enum ordinals, so their numbering must match
		// the declaration order. A value outside the range throws ArrayIndexOutOfBoundsException,
		// not a KMIP exception.
		HashAlgorithmType hashingAlgorithmtype = HashAlgorithmType.values()[derivationHashingAlgorithm];				
		DerivationMethod kmipDerivationMethod = DerivationMethod.values()[derivationMethod.intValue()];
		
		switch(kmipDerivationMethod) {
		case PBKDF2:
			// PBKDF2 needs both salt and a non-zero iteration count. Other methods ignore them.
			if(salt == null){
				throw new InvalidFieldException("Invalid Derivation Parameters, Salt value in Derivation Parameters is necessary");
			}
			if(iteration == 0){
				throw new InvalidFieldException("Invalid Derivation Parameters, IterationCount value in Derivation Parameters is necessary");
			}
			String secretFactoryAlgorithm = null;
			if(hashingAlgorithmtype == HashAlgorithmType.SHA1){
				secretFactoryAlgorithm = "PBKDF2WithHmacSHA1";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA224){
				secretFactoryAlgorithm = "PBKDF2WithHmacSHA224";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA256){
				secretFactoryAlgorithm = "PBKDF2WithHmacSHA256";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA384){
				secretFactoryAlgorithm = "PBKDF2WithHmacSHA384";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA512){
				secretFactoryAlgorithm = "PBKDF2WithHmacSHA512";
			}else{		
				secretFactoryAlgorithm = "PBKDF2WithHmacSHA1";
			}
			try{
				SecretKeyFactory skf = SecretKeyFactory.getInstance(secretFactoryAlgorithm);
				// The password is the hex text of the base key's bytes, two characters per byte,
				// so a 32-byte key becomes a 64-character password. The key length is given in
				// bits.
				PBEKeySpec pbekeyspec = new PBEKeySpec(Utilities.byteArrayToHexString(origKey.getEncoded()).toCharArray(), salt, iteration == 0 ? 1 : iteration, specifiedCryptoLength);
				SecretKey derivedKey = skf.generateSecret(pbekeyspec);
				derivedKeyMaterial = derivedKey.getEncoded();
				if(derivedKeyMaterial.length*8 > specifiedCryptoLength){
					throw new CryptoFailureException("The specified length exceeds the output of the derivation method or other cryptographic error during derivation.");
				}
			}catch(Exception e){
				debug.trace("klmapi", className, methodName, e);
				throw new GeneralFailureException("Error Deriving key");
			}					
			break;
		case HASH:
			String hashAlgorithm = null;
			if(hashingAlgorithmtype == HashAlgorithmType.SHA1){
				hashAlgorithm = "SHA1";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA224){
				hashAlgorithm = "SHA224";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA256){
				hashAlgorithm = "SHA256";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA384){
				hashAlgorithm = "SHA384";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA512){
				hashAlgorithm = "SHA512";
			}else if(hashingAlgorithmtype == HashAlgorithmType.MD2){
				hashAlgorithm = "MD2";
			}else if(hashingAlgorithmtype == HashAlgorithmType.MD4){
				hashAlgorithm = "MD4";
			}else if(hashingAlgorithmtype == HashAlgorithmType.MD5){
				hashAlgorithm = "MD5";
			}else{
				throw new FeatureNotSupportedException("Hashing Algorithm not supported = "
						+ hashingAlgorithmtype);
			}	
			try{
				derivedKeyMaterial = new Crypto().calculateHashValue(origKey.getEncoded(), hashAlgorithm);
				// The digest is cut to the requested bit length, e.g. SHA256 gives 32 bytes, and a
				// length of 128 keeps the first 16.
				int firstNBytes = specifiedCryptoLength/8;
				derivedKeyMaterial = Arrays.copyOf(derivedKeyMaterial, firstNBytes);
				if(derivedKeyMaterial.length*8 > specifiedCryptoLength){
					throw new CryptoFailureException("The specified length exceeds the output of the derivation method or other cryptographic error during derivation.");
				}
			}catch(Exception e){
				debug.trace("klmapi", className, methodName, e);
				throw new GeneralFailureException("Error Deriving key");
			}						
			break;
		case HMAC:
			// HMAC uses the derivation data as the message and the base key as the MAC key.
			if(derivationData == null){
				throw new InvalidFieldException("Invalid Derivation Parameters, DerivationData value in Derivation Parameters is necessary");
			}
			try{
				Utilities.byteArrayToHexString(derivationData);
			}catch(Exception e){
				throw new InvalidMessageException("Ambiguous derivation data provided both with Derivation Data and Secret Data object.");
			}					
			if(hashingAlgorithmtype == HashAlgorithmType.SHA1){
				hashAlgorithm = "HmacSHA1";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA224){
				hashAlgorithm = "HmacSHA224";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA256){
				hashAlgorithm = "HmacSHA256";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA384){
				hashAlgorithm = "HmacSHA384";
			}else if(hashingAlgorithmtype == HashAlgorithmType.SHA512){
				hashAlgorithm = "HmacSHA512";
			}else if(hashingAlgorithmtype == HashAlgorithmType.MD5){
				hashAlgorithm = "HmacMD5";
			}else{
				// any other hashing algorithm falls back to HmacSHA1
				hashAlgorithm = "HmacSHA1";  
			}		
			try{
				// A base key that is not a SecretKey fails this cast and is reported as
				// GeneralFailureException.
				SecretKey secretKey = (SecretKey)origKey;
				Mac mac = Mac.getInstance(hashAlgorithm);
				mac.init(secretKey);
				derivedKeyMaterial = mac.doFinal(derivationData);
				int firstNBytes = specifiedCryptoLength/8;
				derivedKeyMaterial = Arrays.copyOf(derivedKeyMaterial, firstNBytes);
				if(derivedKeyMaterial.length*8 > specifiedCryptoLength){
					throw new CryptoFailureException("The specified length exceeds the output of the derivation method or other cryptographic error during derivation.");
				}
			}catch(Exception e){
				debug.trace("klmapi", className, methodName, e);
				throw new GeneralFailureException("Error Deriving key");
			}						
			break;
		// These methods are recognised but refused, unlike unknown values, which hit default.
		case ENCRYPT:
		case NIST800_108_C:
		case NIST800_108_F: 
		case NIST800_108_DPI:
			throw new FeatureNotSupportedException("Derivation Method not supported");
		default:
			throw new InvalidFieldException("Invalid Derivation Method");
		}
		
		if(cryptoObjectType == ObjectType.ObjectTypes.SYMMETRIC_KEY){
			String cryptoAlgoritm = getCryptoGraphicAlgorithm(attributes);
			SecretKey derivedKey = null;
			// Empty derived material, e.g. from a missing length, makes SecretKeySpec throw
			// outside any try block.
			derivedKey = new SecretKeySpec(derivedKeyMaterial, 0, derivedKeyMaterial.length, cryptoAlgoritm);
			int keyFormat = KeyFormat.RAW.ordinal();
			try{				
				klmDerivedKey = register(context, cryptoObjectType, derivedKey, keyFormat, attributes, templates, ks, applicationName, serverSuppliedAttrs, null);				
			}catch(Exception e){
				debug.trace("klmapi", className, methodName, e);
			}
			if(klmDerivedKey == null){
				throw new CryptoFailureException("Error registering the derived key");
			}
			// The base object and the derived object are linked in both directions.
			klmDerivedKey.addLink(new Link(LinkType.DERIVATION_BASE_OBJECT.toString(), originalKey.getUUID()));
			originalKey.addLink(new Link(LinkType.DERIVED_KEY.toString(), klmDerivedKey.getUUID()));	
		}else if(cryptoObjectType == ObjectType.ObjectTypes.SECRET_DATA){
			Integer secretDataType = 1;
			SecretData klmDerivedSecretData = null;
			try{				
				klmDerivedSecretData = registerSecretData(context, derivedKeyMaterial, attributes, templates, ks, applicationName, secretDataType, serverSuppliedAttrs);
			}catch(Exception e){
				debug.trace("klmapi", className, methodName, e);
			}
			if(klmDerivedSecretData == null){
				throw new CryptoFailureException("Error registering the derived key");
			}
			klmDerivedSecretData.addLink(new Link(LinkType.DERIVATION_BASE_OBJECT.toString(), originalKey.getUUID()));
			originalKey.addLink(new Link(LinkType.DERIVED_KEY.toString(), klmDerivedSecretData.getUUID()));	
		}

		debug.serviceExit("klmapi", className, methodName);
		// For a SECRET_DATA result this stays null, and for any other object type nothing is
		// registered. In both cases the caller gets null.
		return klmDerivedKey;
	}
	
	/**
	 * The first non-null CRYPTOGRAPHIC_LENGTH attribute wins, and the result is -1 when none is
	 * present. A null array throws NullPointerException.
	 */
	private int getCryptographicLength(Attribute[] attrs){
		int length = -1;		
		for(int i=0; i<attrs.length; i++){
			if(attrs[i]!=null){
				String attrName = attrs[i].getAttributeName();
				if(attrName.equals(Attribute.Types.CRYPTOGRAPHIC_LENGTH.getName())){
					Length cryptoLength = (Length) attrs[i];
					if (cryptoLength != null) {						
						Length.LengthValue lenValue = (Length.LengthValue) cryptoLength.getValue();
						length = lenValue.getValue();						
						return length;
					}					
				}
			}			
		}		
		return length;
	}
		
	/**
	 * The first parameter entry carrying a hash wins. Without one, 0 is returned and used as an
	 * ordinal.
	 */
	private int getDerivationHashingAlgorithm(Parameters cryptoParameters){
		Integer derivationHashingAlgorithm = 0;
		if(cryptoParameters != null){
			Iterator<IndexedAttributeValue> iter = cryptoParameters.getIterator();
			while (iter.hasNext()) {
				Parameters.ParametersValue pv = (Parameters.ParametersValue) iter.next().getAVI();
				Parameters.Hash hash = pv.getHash();
				if (hash != null) {
					derivationHashingAlgorithm = hash.getValue();			
					return derivationHashingAlgorithm;
				}
			}
		}
		return derivationHashingAlgorithm;
	}
	
	/**
	 * Returns the first CRYPTOGRAPHIC_ALGORITHM value, or an empty string when absent.
	 */
	private String getCryptoGraphicAlgorithm(Attribute[] attrs){
		String algorithm = "";		
		for(int i=0; i<attrs.length; i++){
			if(attrs[i]!=null){
				String attrName = attrs[i].getAttributeName();
				if(attrName.equals(Attribute.Types.CRYPTOGRAPHIC_ALGORITHM.getName())){
					Algorithm cryptoAlgorithm = (Algorithm) attrs[i];
					if (cryptoAlgorithm != null) {						
						Algorithm.AlgorithmValue algoValue = (Algorithm.AlgorithmValue) cryptoAlgorithm.getValue();
						algorithm = algoValue.getValue();						
						return algorithm;
					}					
				}
			}			
		}		
		return algorithm;
	}
	
	/**
	 * Returns the first ORIGINAL_CREATION_DATE attribute, or null.
	 */
	private OriginalCreation getOriginalCreationDate(Attribute[] attrs){
		OriginalCreation orgDate = null;
		for(int i=0; i<attrs.length; i++){
			if(attrs[i]!=null){
				String attrName = attrs[i].getAttributeName();
				if(attrName.equals(Attribute.Types.ORIGINAL_CREATION_DATE.getName())){
					orgDate = (OriginalCreation) attrs[i];
					return orgDate;		
				}
			}			
		}		
		return orgDate;
	}
	
	/**
	 * Always returns null, not an identifier of the stored data.
	 */
	@Override
	public String registerWrapData(WrapData keyWrapData) throws KMIPException, TklmDataStoreException {
		this.kmipStore.registerWrapData(keyWrapData);
		return null;
	}
	
}
