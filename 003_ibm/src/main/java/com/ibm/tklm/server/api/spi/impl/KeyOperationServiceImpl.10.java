package com.ibm.tklm.server.api.spi.impl;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.DuplicateNameException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.exception.kmip.InvalidKeyGroupNameException;
import com.ibm.tklm.common.exception.kmip.ItemTooLargeException;
import com.ibm.tklm.common.kmip.keys.SecretDataSecretKey;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMDeviceType.BaseDeviceFamily;
import com.ibm.tklm.common.vobjects.KLMDeviceType.DefaultDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.FreshSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.KeyValuePresentSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name.NameValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes;
import com.ibm.tklm.common.vobjects.kmip.attributes.OperationPolicyName;
import com.ibm.tklm.common.vobjects.kmip.attributes.OperationPolicyName.OperationPolicyNameValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm.AlgorithmValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length.LengthValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.RNGSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageLimits.UsageLimitsValue;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Initial;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.OriginalCreation;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.common.vobjects.kmip.enums.OperationType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.GroupService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KMIPResourceObject;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.kmip.AliasHelper;
import com.ibm.tklm.server.api.kmip.AttributeChecker;
import com.ibm.tklm.server.api.kmip.KmipApiUtil;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.KeyOperationServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.TreeSet;
import javax.crypto.SecretKey;

public class KeyOperationServiceImpl extends KeyOperationServiceSpi {

	private DataStoreLocal store = null;
	private KMIPDataStoreLocal kmipStore = null;
	private static String className = KeyOperationServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	private static final APIUtil util = new APIUtil();

	private AuthorizationService authService = null;
	private static final String GENERIC_DEVICE_GROUP = DefaultDeviceType.GENERIC
			.getDeviceTypeName();

	/**
	 * Creates (generates material) or registers (takes inKey) a key or secret data object and
	 * returns the stored object. Keys are private, public and symmetric keys; any other object
	 * type is stored as secret data. A keyFormat of -1 means "pick a default by object type". When
	 * serverSuppliedAttrs is not null, it collects each attribute the server filled in, so the
	 * caller can report them.
	 */
	private KMIPObject createRegisterCryptoObject(KLMUserSession context, Object inKey,
			int keyFormat, Attribute[] attrs, Name[] templateNames,
			KLMKeyStore keystore, String applicationName, int operation,
			ObjectTypes objectType, ArrayList<Attribute> serverSuppliedAttrs, byte[] digestableBytes)
			throws KLMException {

		String methodName = "createRegisterCryptoObject(Key, Attribute[], String[], KLMKeyStore, String, int, ObjectTypes, Integer)";
		Key jceKey = null;
		SecretDataSecretKey sdsk = null;
		String alias = null;
		byte[] keyBytes = null;

		debug.serviceEntry("klmapi", className, methodName, (Object[]) attrs);

		// A missing application name fails before any other work. The audit call dereferences
		// keystore, so keystore must be non-null even on this path.
		if (applicationName == null) {
			KLMException ex = new KLMException("CTGKM0514E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, keystore.toString(), ex);
			throw ex;
		}

		boolean isGroup = false;
		String keyGroupName = null;
		KLMKeyGroup theKeyGroup = null;
		KLMDeviceType deviceType = null;

		if ((objectType == ObjectTypes.PRIVATE_KEY) || (objectType == ObjectTypes.PUBLIC_KEY)
			|| (objectType == ObjectTypes.SYMMETRIC_KEY)) {
			
			// Only keys can join a key group; secret data never reaches this lookup.
			keyGroupName = KmipApiUtil.getKeyGroupName(attrs, context);
			debug.trace("klmapi", className, methodName, "KeygroupName= " + keyGroupName);
			if (keyGroupName != null) {
				// Look up the requested key group; it must already exist.
				KLMKeyGroup klmGrp = new KLMKeyGroup();
				klmGrp.setType(KLMGroup.GROUP_TYPE.KEY.getGroupType());
				klmGrp.setGroupName(keyGroupName);
				
				DeviceService devService = ServiceFactory.getDeviceService();
				// When a key group name is given, the session credentials are cast to
				// DeviceMetadata. Other credential types would fail with a ClassCastException
				// here.
				KLMDeviceType devType = devService.lookupDeviceType(context,((DeviceMetadata)context.getCreds()).getDeviceGroup());
				if(devType != null){
					int devTypeInt = devType.getInstanceId();
					klmGrp.setDeviceType(devTypeInt);
				} else {
					klmGrp.setDeviceType(-1);
				}
				
				GroupService grpService = ServiceFactory.getGroupService();
				theKeyGroup = (KLMKeyGroup) grpService.getGroup(context,klmGrp);
	
				if (theKeyGroup == null) {
					throw new InvalidKeyGroupNameException(keyGroupName);
				}//if

				// A register with a key group but no key material is rejected. Without a group,
				// the same register continues and is marked as having no key value further down.
				if ((operation == OperationType.REGISTER.ordinal()) && (inKey == null)) {
					// register requires a key (no way to generate) so throw
					// exception
					throw new InvalidFieldException("CTGKM1562E");
				}
				isGroup = true;
			} //if

			if(objectType == ObjectTypes.SYMMETRIC_KEY){
				// The device type comes from the application name, not from the session. It later
				// sets the stored device type and decides whether a name is generated.
				deviceType = APIUtil.validateSecretKeyUsage(applicationName);
			} else {
				deviceType = APIUtil.validatePrivateKeyUsage(applicationName);
			}

		} else {
			deviceType = APIUtil.validateSecretDataUsage(applicationName);
		}//if

		
		// let's process the attributes now, starting with the templated ones.
		
		APIUtil.SetAndList givenStuff = util.combineTemplatesAttrs(templateNames, attrs);
		TreeSet<String> givenAttrs = givenStuff.getTreeSet();
		// The allowed-attribute check runs on the caller's attributes only. Defaults added below
		// are not subject to it.
		TreeSet<String> allowedAttrs = AttributeChecker.getAllowedAttributesList(operation, objectType.ordinal());
		KmipApiUtil.checkAllowedAttributes(allowedAttrs, givenAttrs, operation, context);

		// Create adds the default simulation attributes when they are not given.

		if(operation == OperationType.CREATE.ordinal() ) {
			// These tests use givenAttrs as it stood before any defaults were added. The list
			// feeds the object built below; the set is kept in step with the list.
			if (!givenAttrs.contains(Attribute.Types.FRESH_SIMULATION.getName())) {
				givenStuff.getList().add(new FreshSimulation(true));
				givenStuff.getSet().add(Attribute.Types.FRESH_SIMULATION.getName());
			}
			if (!givenAttrs.contains(Attribute.Types.RNG_SIMULATION.getName())) {
				givenStuff.getList().add(new RNGSimulation("QgDZAQAAABBCANoFAAAABAAAAAEAAAAA"));
				givenStuff.getSet().add(Attribute.Types.RNG_SIMULATION.getName());
			}
		}
		
		if ((objectType == ObjectTypes.PRIVATE_KEY) || (objectType == ObjectTypes.SECRET_DATA) 
				|| (objectType == ObjectTypes.PUBLIC_KEY)  || (objectType == ObjectTypes.SYMMETRIC_KEY)) {

			// a register without key material marks the key value as not present
			if (!givenAttrs.contains(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName()) 
					&& (inKey == null) && (operation == OperationType.REGISTER.ordinal()) ) {
				givenStuff.getList().add(new KeyValuePresentSimulation(false));
				givenStuff.getSet().add(Attribute.Types.KEY_VALUE_PRESENT_SIMULATION.getName());
			}
		}

		KMIPObject kmipObject = KmipApiUtil.processKmipObject(objectType.ordinal(), givenStuff.getList().toArray(new Attribute[0]));

		debug.trace("klmapi", className, methodName, "starting object" + kmipObject);
		KmipApiUtil.setValidatedActivationDate(kmipObject);

		Attribute name = kmipObject.getNames();
		KmipApiUtil.validateReservedChars(name);

		Attribute objectGroup = kmipObject.getObjectGroups();
		KmipApiUtil.validateReservedChars(objectGroup);

		//Set Creator and Owner
		Object creds = null;

		if (context != null) {
			creds = context.getCreds();
		}//if

		// A String credential becomes both creator and owner. A KLMClientUser makes its client
		// UUID the owner and the session user name the creator. Any other credential type sets
		// neither here.
		if ((creds != null) && (creds instanceof String)) {
			kmipObject.setCreatedBy((String) creds);
			kmipObject.setOwner((String) creds);
		} else if ((creds != null) && (creds instanceof KLMClientUser)) {
			KLMClientUser appUser = (KLMClientUser) creds;
			kmipObject.setOwner(appUser.getClientUUID());
			kmipObject.setCreatedBy(context.getUsername());
		}//

		// For KMIP sessions whose certificate is linked to a client, the first linked client's
		// UUID replaces the owner set above.
		if (context instanceof KMIPUserSession) {
			String certUUID = ((KMIPUserSession) context).getCertUUID();

			if (certUUID != null) {
				Collection<KLMClientKeyCertRelation> clients = store
						.searchClientKeyCertRelationByKeyCert(certUUID);
				if ((clients != null) && (clients.iterator().hasNext())) {
					KLMClientKeyCertRelation client = clients.iterator().next();
					kmipObject.setOwner(client.getClientUUID());
				}
			}//if
		}

		KLMOperation op = operation == OperationType.CREATE.ordinal() ? KLMOperation.KMIP_Create
				: KLMOperation.KMIP_Register;

		// deviceType is always set by one of the validate calls above and is dereferenced here.
		if ((objectType == ObjectTypes.PRIVATE_KEY) || (objectType == ObjectTypes.PUBLIC_KEY) || (objectType == ObjectTypes.SYMMETRIC_KEY)) {
			((KLMKey) kmipObject).setDeviceType(deviceType.getInstanceId());
		} else if (objectType == ObjectTypes.SECRET_DATA) {
			((com.ibm.tklm.common.vobjects.kmip.SecretData) kmipObject).setDeviceType(deviceType
					.getInstanceId());
		}

		if ((objectType == ObjectTypes.PRIVATE_KEY)  || (objectType == ObjectTypes.PUBLIC_KEY) || (objectType == ObjectTypes.SYMMETRIC_KEY)){
			UsageMask usageMask = kmipObject.getUsageMask();
			// usage mask is required for asymm and symmkeys
			if (usageMask == null) {
				throw new InvalidFieldException("CTGKM1538E");
			}
		}
		
		Algorithm alg = kmipObject.getAlgorithm2();
		Length cryptoLen = kmipObject.getLength2();

		// initialize usage limits here
		// current will be set to same as Total
		UsageLimits usageLimits = (UsageLimits) kmipObject.getUsageLimits();
		// Current usage starts equal to the total, so a new object has its full allowance; a total
		// of 100 gives a current of 100.
		if (usageLimits != null) {
			UsageLimitsValue usageLimitsValue = (UsageLimitsValue) usageLimits.getValue();
			Long usageTotal = usageLimitsValue.getTotal();
			usageLimitsValue.setCurrent(usageTotal);
			UsageLimits newUsageLimits = new UsageLimits(usageLimitsValue);
			kmipObject.setUsageLimits(newUsageLimits);
		}


		KLMKeyStore ks = APIUtil.getKeyStore(store, keystore);
		if (ks == null) {
			KLMException ex = new KLMException("CTGKM0558E", new Object[] { ks });
			throw ex;
		}

		Date now = new Date();
		// Initial is set on every path. OriginalCreation is set on create, and on register only
		// when the client sent one.
		kmipObject.setInitial(new Initial(now));

		// Creating secret data generates a random PASSWORD-type secret. Here the length attribute
		// must be present, since its value is read without a null check.
		if(((operation == OperationType.CREATE.ordinal()) && (objectType == ObjectTypes.SECRET_DATA))){

			Crypto crypto = new Crypto(ks);
			byte secret[] = crypto.generateSecret( ((Length.LengthValue)cryptoLen.getValue()).getValue() );

			sdsk = new SecretDataSecretKey(SecretData.Type.PASSWORD.ordinal(), secret);


		} else if (operation == OperationType.CREATE.ordinal()) {
			kmipObject.setOriginalCreation(new OriginalCreation(now));

			// With no algorithm given, create defaults to AES and reports it as server supplied.
			if (alg == null) {
				alg = new Algorithm(new AlgorithmValue(AlgorithmType.AES.ordinal()));
				kmipObject.setAlgorithm(alg);
				if (serverSuppliedAttrs != null) {
					serverSuppliedAttrs.add(alg);
				}
			}//if
			AlgorithmValue algValue = (AlgorithmValue) alg.getValue();

			// Create accepts only 3DES, AES and the HMAC family; any other algorithm fails.
			if ((!AlgorithmType.TRIPLE_DES.name().equals(algValue.getValue())) && (!AlgorithmType.AES.name().equals(algValue.getValue()))
					&& (!AlgorithmType.HmacMD5.name().equals(algValue.getValue()))
					&& (!AlgorithmType.HmacSHA1.name().equals(algValue.getValue()))
					&& (!AlgorithmType.HmacSHA224.name().equals(algValue.getValue()))
					&& (!AlgorithmType.HmacSHA256.name().equals(algValue.getValue()))
					&& (!AlgorithmType.HmacSHA384.name().equals(algValue.getValue()))
					&& (!AlgorithmType.HmacSHA512.name().equals(algValue.getValue()))) {
				throw new InvalidFieldException("CTGKM1539E", new Object[] {algValue.getValue()});
			}
			//Set default Length for create operation
			Length.LengthValue lenValue = null;
			// A given length is checked only for 3DES (112 or 168) and AES (128, 192 or 256). HMAC
			// lengths are taken as given.
			if(cryptoLen != null){
				lenValue =  (Length.LengthValue)cryptoLen.getValue();
				// if length present check the validity based on algorithm used
				if(AlgorithmType.TRIPLE_DES.name().equals(algValue.getValue())){
					// check valid lengths for algorithm  values allowed are 168, 112
					
					if((lenValue.getValue() != 168) && (lenValue.getValue() != 112)){
						throw new InvalidFieldException("CTGKM1540E", new Object[] {lenValue.getValue(), algValue.getValue()});
					}
				}  else if(AlgorithmType.AES.name().equals(algValue.getValue())){
					// allowed values are  128, 192, 256
					if((lenValue.getValue() != 128) && (lenValue.getValue() != 192) && (lenValue.getValue() != 256)){
						throw new InvalidFieldException("CTGKM1540E", new Object[] {lenValue.getValue(), algValue.getValue()});
					}	
				} 
			} else {
				// Defaults come from KmipApiUtil and are still checked, so a default outside the
				// allowed sizes fails the create. Only a length filled in here is reported as
				// server supplied.
				if(AlgorithmType.TRIPLE_DES.name().equals(algValue.getValue())){
					// the default length must be 168
					int len = KmipApiUtil.getDefaultTripleDESAlgorithmLength();
					lenValue = new LengthValue(len);
					if(lenValue.getValue() != 168){
						throw new InvalidFieldException("CTGKM1540E", new Object[] {lenValue.getValue(), algValue.getValue()});
					}
				} else if(AlgorithmType.AES.name().equals(algValue.getValue())){
					// allowed values are  128, 192, 256
					int len = KmipApiUtil.getDefaultAESAlgorithmLength();
					lenValue = new LengthValue(len);
					if((lenValue.getValue() != 128) && (lenValue.getValue() != 192) && (lenValue.getValue() != 256)){
						throw new InvalidFieldException("CTGKM1540E", new Object[] {lenValue.getValue(), algValue.getValue()});
					}
				} else if(AlgorithmType.HmacMD5.name().equals(algValue.getValue()) 
					|| (AlgorithmType.HmacSHA1.name().equals(algValue.getValue()))
					|| (AlgorithmType.HmacSHA224.name().equals(algValue.getValue()))
					|| (AlgorithmType.HmacSHA256.name().equals(algValue.getValue()))){
					int len = KmipApiUtil.HMAC_512;
					lenValue = new LengthValue(len);
				}
				else if((AlgorithmType.HmacSHA384.name().equals(algValue.getValue())) || (AlgorithmType.HmacSHA512.name().equals(algValue.getValue()))){
					int len = KmipApiUtil.HMAC_1024;
					lenValue = new LengthValue(len);
				}
				
				Length lenAttr = new Length(lenValue);
				kmipObject.setLength(lenAttr);
				if (serverSuppliedAttrs != null) {
					serverSuppliedAttrs.add(lenAttr);
				}
			}

			// Exactly one key is generated, and element 0 is the result.
			jceKey = doGenBatchSecretKey(1, algValue.getValue(),
					lenValue.getValue(), ks)[0];

		} else {
			OriginalCreation orginalCreationDateFromClient = getOriginalCreationDate(attrs);
			if (orginalCreationDateFromClient != null) {
				kmipObject.setOriginalCreation(orginalCreationDateFromClient);
			}

			if (inKey != null) {
				// Register accepts only SecretKey material. A SecretDataSecretKey is also kept as
				// sdsk, for the secret data branch.
				if (!(inKey instanceof SecretKey)) {
					throw new InvalidFieldException("CTGKM1541E");
				}//if

				jceKey = (SecretKey)inKey;
				if (jceKey instanceof SecretDataSecretKey) {
					sdsk = (SecretDataSecretKey)jceKey;
				}

				try {
					keyBytes = ((SecretKey)inKey).getEncoded();


					// The encoded key may be at most 8192 bytes.
					if ( keyBytes.length > 8192) {
						throw new ItemTooLargeException(new Object[] {objectType.name()});
					}

					
					if ((objectType == ObjectTypes.SYMMETRIC_KEY)) {
						
						// A symmetric register must carry an algorithm attribute, because alg is
						// read here without a null check.
						AlgorithmValue algValue = (AlgorithmValue) alg.getValue();

						if ((!AlgorithmType.TRIPLE_DES.name().equals(algValue.getValue())) && (!AlgorithmType.AES.name().equals(algValue.getValue()))
								&& (!AlgorithmType.HmacMD5.name().equals(algValue.getValue()))
								&& (!AlgorithmType.HmacSHA1.name().equals(algValue.getValue()))
								&& (!AlgorithmType.HmacSHA224.name().equals(algValue.getValue()))
								&& (!AlgorithmType.HmacSHA256.name().equals(algValue.getValue()))
								&& (!AlgorithmType.HmacSHA384.name().equals(algValue.getValue()))
								&& (!AlgorithmType.HmacSHA512.name().equals(algValue.getValue()))) {
							throw new InvalidFieldException("CTGKM1539E", new Object[] {algValue.getValue()});
						}
						
						// length in bits
						int len = (keyBytes.length) << 3;
						if (cryptoLen == null) {
							cryptoLen = new Length(new Length.LengthValue(len));
							kmipObject.setLength(cryptoLen);
							if (serverSuppliedAttrs != null) {
								serverSuppliedAttrs.add(cryptoLen);
							}
						}
					}

				} finally {
					// The encoded copy is zeroed whether or not the checks above throw.
					if (keyBytes != null) {
						Arrays.fill(keyBytes, (byte) 0);
					}//finally
				}//if
			}//if()  inKey test
		}

		// create a KLMKey from whatever was created or got so far
		KMIPObject createdObject = null;
		KLMKey klmKey = null;
		debug.trace("KLMLOCKS", className, "createRegisterCryptoObject", "acquire backupRestoreReadLock lock");
				
		// Everything up to the store writes runs between taking and releasing
		// backupRestoreReadLock. The finally block releases it on every exit path.
		KLMLock.backupRestoreReadLock.tryLock();
        try{
			if (( objectType == ObjectTypes.SYMMETRIC_KEY)  || (objectType == ObjectTypes.PRIVATE_KEY)|| (objectType == ObjectTypes.PUBLIC_KEY)) {
				//write to Key table
				/* KMIP uses UUID */
				String uuid = UUIDFactory.getInstance().createUUID(
						"KEY");

				Crypto crypto = new Crypto(ks);
				// The short UUID is the hex form of the SHA-256 of the UUID bytes: 32 bytes give
				// 64 hex characters.
				byte b[] = crypto.calculateHashValue(uuid.getBytes(), "SHA256");
				kmipObject.setShortUUID(TKLMUtil.byteArrayToHexString(b));

				klmKey = (KLMKey) kmipObject;
				klmKey.setUUID(uuid);
				// Default formats are RAW for symmetric keys, PKCS8 for private keys and X509 for
				// public keys.
				if (keyFormat == -1) {
					if (objectType == ObjectTypes.SYMMETRIC_KEY) {
						keyFormat = KeyFormat.RAW.ordinal();
					} else if (objectType == ObjectTypes.PRIVATE_KEY) {
						keyFormat = KeyFormat.PKCS8.ordinal();
					} else {
						keyFormat = KeyFormat.X509.ordinal();
					}
				}
				klmKey.setKeyFormat(KeyFormat.values()[keyFormat]);

				Name kmipName = klmKey.getNames();
				alias = chooseAnAlias(kmipName, context, ks);

				debug.trace("klmapi", className, methodName, "object after choose alias" + klmKey);

				// The permission check runs on the object with its alias chosen and before the
				// duplicate test. It uses KMIP_Create for register as well.
				authService.checkPermission(context, KLMOperation.KMIP_Create,
						new KMIPResourceObject(kmipObject));
				// An alias already present in the same keystore rejects the request. A null or
				// empty result means the alias is free.
				KLMKey[] arrKlmKey = store.lookupKeyByAlias(alias, ks.getKeyStoreName());
				boolean inUseAlready;
				if(arrKlmKey == null || arrKlmKey.length <= 0) {
					inUseAlready = false;
				} else {
					inUseAlready = true;
				}

				if (inUseAlready) {
					DuplicateNameException dne = new DuplicateNameException();
					dne.setObjectName(alias);
					dne.setObjectType(new KLMException("CTGKM0733I").getLocalizedMessage());
					APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", alias, ks.getKeyStoreName(), dne);
					throw new InvalidFieldException(dne.getMessageID(), (Object[])dne.getTokens());
				}

				klmKey.setAlias(alias);



				//create name if we need to and didn't have one yet
				if ((deviceType.getBaseDeviceFamily() != BaseDeviceFamily.GENERIC.ordinal()) && (kmipName == null)) {
					kmipName = new Name(
							new NameValue(Name.NameType.TEXT, alias));
					klmKey.addName(kmipName);
					if (serverSuppliedAttrs != null) {
						serverSuppliedAttrs.add(kmipName);
					}
				}

				debug.trace("klmapi", className, methodName, "object after setting alias" + klmKey);
				debug.trace("klmapi", className, methodName, "isGroup=" + isGroup + " KeygroupName= " + keyGroupName);

				if ((keyGroupName != null) && isGroup) {
					ArrayList<String> glist = new ArrayList<String>(1);
					glist.add(theKeyGroup.getUuid());
					klmKey.setKeyGroupIDs(glist);
				}

				if(jceKey == null){
					// Keys registered without material are stored with the placeholder keystore
					// UUID "NO_KEY_MATERIAL" instead of the keystore's own.
					klmKey.setKeyStoreUuid("NO_KEY_MATERIAL");
					klmKey.setHashValue(new Crypto(keystore).calculateHashValue(jceKey));
				} else {
					klmKey.setKeyMaterial(jceKey);
					klmKey.setKeyStoreUuid(ks.getKeyStoreUuid());
					APIUtil.recordDigest(jceKey, digestableBytes, klmKey, serverSuppliedAttrs, ks);
					klmKey.setHashValue(new Crypto(keystore).calculateHashValue(jceKey));
				}


				//default operation policy name if needed
				if((context != null) && (context instanceof KMIPUserSession)){
					OperationPolicyName operationPolicyName = klmKey.getOperationPolicyName();
					String operationPolicy = null;
					if(operationPolicyName != null) {
						OperationPolicyNameValue value = (OperationPolicyNameValue)operationPolicyName.getValue();
						operationPolicy = value.getValue();
					}
					creds = context.getCreds();

					if((operationPolicy == null || operationPolicy.trim().length() == 0) && 
							((creds instanceof String) || 
									((creds instanceof DeviceMetadata) && ((DeviceMetadata)creds).getDeviceGroup().equalsIgnoreCase(GENERIC_DEVICE_GROUP)))){
						klmKey.setOperationPolicyName(new OperationPolicyName("default"));

						if (serverSuppliedAttrs != null) {
							serverSuppliedAttrs.add(new OperationPolicyName("default"));
						}
					}
				}
				
				createdObject = kmipStore.createKey(klmKey);
				debug.trace("klmapi", className, methodName, "created key with uuid= " + createdObject.getUUID() );

				APIUtil.auditKeyMgmtEventSuccess(this, "addKeyStoreEntry", createdObject.getUUID(), ks.getKeyStoreName());

				// Group membership is added after the key is written and its success audited. If
				// adding the member fails, the key's metadata and material are deleted on a
				// best-effort basis. Errors from that cleanup are swallowed, so the original
				// failure is the one rethrown.
				try {
					if ((keyGroupName != null) && isGroup) {
						Collection<String> keyIds = new ArrayList<String>();
						keyIds.add(createdObject.getUUID());
						debug.trace("klmapi", className, methodName, "add key to the group " + keyGroupName);
						store.addGroupMembers(keyIds, theKeyGroup.getUuid(), KLMGroup.MEMBER_TYPE.KEY.getMemberType());
					}
				} catch (Exception e) {
					debug.trace("klmapi", className, methodName, e);
					try {
						store.deleteKeyMeta(createdObject.getUUID());
						store.removeKeyMaterial(createdObject.getUUID());
					} catch (Throwable e2) {}
					throw new KLMException(e.getLocalizedMessage());
				}//try

			} else {
				// anything else is stored as secret data
				
				String uuid = UUIDFactory.getInstance().createUUID(
						"K_SEC_DATA");
				// The secret data alias is derived from its new UUID, so no duplicate-alias check
				// is made on this branch.
				alias = AliasHelper.uuidStringToAlias(uuid);
				com.ibm.tklm.common.vobjects.kmip.SecretData secretData
					= (com.ibm.tklm.common.vobjects.kmip.SecretData) kmipObject;
				secretData.setUUID(uuid);
					
				Crypto crypto = new Crypto(ks);
				byte b[] = crypto.calculateHashValue(uuid.getBytes(), "SHA256");
				secretData.setShortUUID(TKLMUtil.byteArrayToHexString(b));
				secretData.setAlias(alias);

				secretData.setKeyStoreId(ks.getKeyStoreUuid());

				if(sdsk != null)
				{
					klmKey = new KLMKey();
					klmKey.setUUID(uuid);
					klmKey.setAlias(alias);
					klmKey.setKeyMaterial(sdsk);
					klmKey.setKeyStoreUuid(ks.getKeyStoreUuid());					
				}
				
				if (sdsk != null) {
					secretData.setType(sdsk.getType());
					APIUtil.recordDigest(sdsk, null, secretData, serverSuppliedAttrs, ks);
					secretData.setKeyPassword(sdsk.getEncoded(), SecretData.Type.values()[sdsk.getType()]);
					secretData.setKeyValuePresent(true);
				} else {
					// stored even without key value
					secretData.setType(SecretData.Type.PASSWORD.ordinal());
					secretData.setKeyValuePresent(false);
				}

				createdObject = kmipStore.registerSecretData(secretData);

				APIUtil.auditKeyMgmtEventSuccess(this, "registerSecretData", createdObject.getUUID(), ks.getKeyStoreName());
			}

        }finally{
        	debug.trace("KLMLOCKS", className, "createRegisterCryptoObject", "release backupRestoreReadLock lock");

        	KLMLock.backupRestoreReadLock.unlock();
        }
		return createdObject;
	}

}
