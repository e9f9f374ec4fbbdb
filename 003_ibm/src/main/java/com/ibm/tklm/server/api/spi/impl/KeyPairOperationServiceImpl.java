/*
 * Creates and rekeys asymmetric key pairs for a KMIP-style key server. createKeyPair builds a
 * private and a public key object from common and per-part templates and attributes, and resolves
 * an optional key group for each. It then validates and authorizes each part, generates key
 * material with a JCA KeyPairGenerator, assigns new UUIDs, links the two keys to each other and
 * stores both in one data store call. rekey reads an existing private key and its linked public
 * key as the server subject and checks their types, the caller's permission and that neither was
 * already replaced. It then builds successor keys from the originals plus filtered attributes and
 * passes all four objects to the data store while the backup/restore read lock is requested.
 * findAlgorithm and findKeyLength make the two halves agree on algorithm and length, falling back
 * to RSA and 2048.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.db.dao.ObjectDoesNotExistException;
import com.ibm.tklm.common.exception.kmip.AuthorizationException;
import com.ibm.tklm.common.exception.kmip.GeneralFailureException;
import com.ibm.tklm.common.exception.kmip.IllegalCharacterException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.exception.kmip.InvalidKeyGroupNameException;
import com.ibm.tklm.common.exception.kmip.InvalidValueException;
import com.ibm.tklm.common.exception.kmip.ItemNotFoundException;
import com.ibm.tklm.common.exception.kmip.KMIPException;
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMGroup;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyGroup;
import com.ibm.tklm.common.vobjects.KLMKeyPair;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.IndexedAttributeValue;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.attributes.FreshSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.RNGSimulation;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.Initial;
import com.ibm.tklm.common.vobjects.kmip.attributes.dates.OriginalCreation;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.KeyFormat;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;
import com.ibm.tklm.common.vobjects.kmip.enums.OperationType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.GroupService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KMIPResourceObject;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.kmip.AttributeChecker;
import com.ibm.tklm.server.api.kmip.KmipApiUtil;
import com.ibm.tklm.server.api.lock.KLMLock;
import com.ibm.tklm.server.api.spi.KeyPairOperationServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.UUIDFactory;
import com.ibm.tklm.server.db.ejb.KMIPDataStoreLocal;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import javax.security.auth.Subject;

/**
 * Each instance fetches its own service references in the constructor; only the Crypto cache field
 * is static and shared by all instances.
 */
public class KeyPairOperationServiceImpl extends KeyPairOperationServiceSpi {
	
	/**
	 * Used by rekey to check the caller's KMIP_RekeyKeyPair permission on the stored private key
	 * once it has been read.
	 */
	protected AuthorizationService authzService = null;
	
	/**
	 * Data store that persists new pairs through createKeys and rekeyed sets through reKey.
	 */
	protected KMIPDataStoreLocal kds;
	/**
	 * Reads existing keys together with their key material during rekey.
	 */
	protected KeyOperationService keyService;
	/**
	 * Identity under which rekey reads the existing keys; permission is checked separately
	 * afterwards against the caller's session.
	 */
	protected Subject serverSubject;
	
	/**
	 * Helper that combines template names with explicit attribute arrays into a SetAndList for
	 * both flows.
	 */
	protected APIUtil util = new APIUtil();
	/**
	 * Used by the two validation helpers for their permission checks; it comes from the same
	 * factory method as authzService.
	 */
	private AuthorizationService authService = null;
	
    private static String className = KeyPairOperationServiceImpl.class.getName();
    private static KMSDebug debug = APIUtil.getDebug();
	
	/**
	 * Filled lazily by getCrypto and shared by all instances; only the keystore passed on the
	 * first call is used to build it.
	 */
	private static Crypto crypto;
	
	/**
	 * Service lookups happen here, so one instance serves many calls without looking them up
	 * again.
	 */
	public KeyPairOperationServiceImpl() throws KLMException {
		super();
		keyService = ServiceFactory.getKeyOperationService();
		kds = APIUtil.getKMIPDataStore();
		authzService = ServiceFactory.getAuthorizationService();
		// Any failure while obtaining the server subject is traced and rethrown as a KLMException,
		// so construction fails instead of leaving serverSubject unset.
		try {
			serverSubject = PrivilegedExceptionActionExecutionHelper.getInstance().getServerSubject();
			authService = ServiceFactory.getAuthorizationService();
		} catch (Exception e) {
			debug.trace("klmapi", className, "init", e);
			throw new KLMException(e);
		}
	}
	
	/**
	 * Encoded value in the form the RNGSimulation custom attribute takes.
	 */
	private static final String RNG_DEFAULT = "QgDZAQAAADBCANoFAAAABAAAAAMAAAAAQgA4BQAAAAQAAAAGAAAAAEIA2wUAAAAEAAAAAwAAAAA=";
	
	/**
	 * Encoded value attached as the RNGSimulation custom attribute to each key that createKeyPair
	 * or rekey builds.
	 */
	private static final String RNG_UNSPEC = "QgDZAQAAABBCANoFAAAABAAAAAEAAAAA";

	/**
	 * This method create a Private and Public Key from the input parameters.
	 * 
	 */
	public KLMKeyPair createKeyPair(KLMUserSession user,
			String applicationName, KLMKeyStore ks,
			Name[] commonTemplateNames, Attribute[] commonAttributes,
			Name[] privateTemplateNames, Attribute[] privateAttributes,
			Name[] publicTemplateNames, Attribute[] publicAttributes,
			ArrayList<Attribute> serverSuppliedAttrsPrivate, ArrayList<Attribute> serverSuppliedAttrsPublic) throws KLMException {

		// Full signature string used as the trace label for the entry, trace and exit records of
		// this method.
		String methodName = "createKeyPair(KLMUserSession, String, KLMKeyStore, Name[], Attribute[], Name[], Attribute[], Name[], Attribute[], ArrayList<Attribute>, ArrayList<Attribute>)";
		debug.serviceEntry("klmapi", className, methodName);
		
		// The KMIPInterop setting, read as a boolean, chooses PKCS1 for both halves when true, and
		// PKCS8 for the private and X509 for the public key otherwise.
		boolean isInterop = TKLMUtil.convertStringToBool("KMIPInterop");

		// Check for valid application name
		if (applicationName == null) {
			// A null application name is rejected before any work; the audit record reads the
			// keystore name, so ks must be non-null even on this path.
			KLMException ex = new KLMException("CTGKM0514E");
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, ks.getKeyStoreName(), ex);
			throw ex;
		}			
		
        // Both key objects are built from the same combined common list, typed only by the
        // PRIVATE_KEY or PUBLIC_KEY ordinal, so they start with identical common attributes.
        APIUtil.SetAndList commons = util.combineTemplatesAttrs(commonTemplateNames, commonAttributes);
        KLMKey newPrivateKLMKey = (KLMKey) KmipApiUtil.processKmipObject(ObjectType.ObjectTypes.PRIVATE_KEY.ordinal(), commons.getList().toArray(new Attribute[0]));
        KLMKey newPublicKLMKey = (KLMKey) KmipApiUtil.processKmipObject(ObjectType.ObjectTypes.PUBLIC_KEY.ordinal(), commons.getList().toArray(new Attribute[0]));
        debug.trace("klmapi", className, methodName, "private before merge\n" + newPrivateKLMKey.toString());
        debug.trace("klmapi", className, methodName, "public before merge\n" + newPublicKLMKey.toString());
        // Private-only attributes are merged into the private key only when the combined list is
        // non-empty; the public list below is handled the same way.
        APIUtil.SetAndList privates = util.combineTemplatesAttrs(privateTemplateNames, privateAttributes);
        if (privates.thisList.size() > 0)
            newPrivateKLMKey.merge(privates.thisList.toArray(new Attribute[0]));
        APIUtil.SetAndList publics = util.combineTemplatesAttrs(publicTemplateNames, publicAttributes);
        if (publics.thisList.size() > 0)
            newPublicKLMKey.merge(publics.thisList.toArray(new Attribute[0]));
        debug.trace("klmapi", className, methodName, "private after merge\n" + newPrivateKLMKey.toString());
        debug.trace("klmapi", className, methodName, "public after merge\n" + newPublicKLMKey.toString());

		KLMDeviceType deviceType = null;
		
		// Determine device type and validate appname usage with that device type.
		deviceType = APIUtil.validateSecretKeyUsage(applicationName);
		
		// If the private key's custom attributes name a key group, the name is resolved to a UUID
		// and set as the key's only group id; for example a custom naming group G1 is looked up by
		// name, KEY type and the caller's device type, and its UUID becomes a one-element list.
		if (newPrivateKLMKey.getCustoms() != null) {						
			Attribute[] customs = newPrivateKLMKey.getCustoms().values().toArray(new Attribute[0]);
			if (customs != null) {						
				String uuidS = getKeyGroupUuid(customs, user);						
				if (uuidS != null) {
					ArrayList<String> glist = new ArrayList<String>(1);
					glist.add(uuidS);
					newPrivateKLMKey.setKeyGroupIDs(glist);
				}
			}
		}

		// The public key's group is resolved independently from its own customs, so the two halves
		// can end up in different groups or only one in a group.
		if (newPublicKLMKey.getCustoms() != null) {						
			Attribute[] customs = newPublicKLMKey.getCustoms().values().toArray(new Attribute[0]);
			if (customs != null) {						
				String uuidS = getKeyGroupUuid(customs, user);						
				if (uuidS != null) {
					ArrayList<String> glist = new ArrayList<String>(1);
					glist.add(uuidS);
					newPublicKLMKey.setKeyGroupIDs(glist);
				}
			}
		}
		//Validation common code
		
		validateKeyPairPart(newPrivateKLMKey, OperationType.CREATE_KEY_PAIR.ordinal(), -1, user, deviceType, serverSuppliedAttrsPrivate);

		// The private part is validated first, so a failure there means the public part is never
		// checked; both use the CREATE_KEY_PAIR ordinal and an offset of -1.
		validateKeyPairPart(newPublicKLMKey, OperationType.CREATE_KEY_PAIR.ordinal(), -1, user, deviceType, serverSuppliedAttrsPublic);

		// These markers are added after validation, so the allowed-attribute check has already run
		// on the caller-supplied attributes without them.
		newPrivateKLMKey.addCustom(new FreshSimulation(true));
		newPublicKLMKey.addCustom(new FreshSimulation(true));

		newPrivateKLMKey.addCustom(new RNGSimulation(RNG_UNSPEC));
		newPublicKLMKey.addCustom(new RNGSimulation(RNG_UNSPEC));

		
		// Finds the key pair algorithm
		String alg = findAlgorithm(newPrivateKLMKey, newPublicKLMKey);

		// Finds the key pair length
		Integer keyLength = findKeyLength(newPrivateKLMKey, newPublicKLMKey);

		// The provider is fixed by name, and the algorithm and length come from the keys; for
		// example RSA and 2048 lead to initialize(2048).
		KeyPairGenerator kpg = null;
		String providerS = "IBMJCE";
		try {
			kpg = KeyPairGenerator.getInstance(alg, providerS);
			kpg.initialize(keyLength.intValue());
		} catch (Exception e) {
			// A length the generator rejects becomes InvalidValueException CTGKM3426E, and the
			// failure audit records the original exception.
			if (e instanceof InvalidParameterException) {
				debug.trace("klmapi", className, methodName, e);
				InvalidValueException e1 = new InvalidValueException("CTGKM3426E");
				APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, ks.getKeyStoreName(), e);
				throw e1;
			}			
			else
				if (e instanceof NoSuchAlgorithmException) {
					debug.trace("klmapi", className, methodName, e);
					InvalidValueException e1 = new InvalidValueException("CTGKM1539E", new Object[] { alg });
					APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, ks.getKeyStoreName(), e);
					throw e1;
				}			
		}		
		KeyPair kp = null;
		try {
			kp = kpg.generateKeyPair();
		} catch (Exception e) {
			// fall through
		}
		PrivateKey privKey = kp.getPrivate();
		PublicKey pubKey = kp.getPublic();

		// The generated private key becomes the key material, and its format depends on the
		// interop setting read at the start.
		newPrivateKLMKey.setKeyMaterial(privKey);
		if (isInterop)
			newPrivateKLMKey.setKeyFormat(KeyFormat.PKCS1);
		else
			newPrivateKLMKey.setKeyFormat(KeyFormat.PKCS8);
		
		// This Crypto instance, built for the target keystore, computes the hash values of both
		// keys' material and the SHA256 digests behind the short UUIDs.
		Crypto crypto = new Crypto(ks);
		// recordDigest receives the key, the key object, the server-supplied attribute list and
		// the keystore, before the hash value is set.
		APIUtil.recordDigest(privKey, null, newPrivateKLMKey, serverSuppliedAttrsPrivate, ks);
		newPrivateKLMKey.setHashValue(crypto.calculateHashValue(privKey));
		
		newPublicKLMKey.setKeyMaterial(pubKey);
		if (isInterop)
			newPublicKLMKey.setKeyFormat(KeyFormat.PKCS1);
		else
			newPublicKLMKey.setKeyFormat(KeyFormat.X509);
		
		APIUtil.recordDigest(pubKey, null, newPublicKLMKey, serverSuppliedAttrsPublic, ks);
		newPublicKLMKey.setHashValue(crypto.calculateHashValue(pubKey));
		
		KLMKeyPair answer = null;
		
		// Both UUIDs are created before storing so that each key can carry a link to the other's
		// UUID.
		UUIDFactory uuidF = UUIDFactory.getInstance();
		String newPrivateKeyUuid = uuidF.createUUID("KEY");
		String newPublicKeyUuid = uuidF.createUUID("KEY");

  		newPrivateKLMKey.setUUID(newPrivateKeyUuid);
		// The short UUID is the SHA256 digest of the UUID string's bytes, in the platform default
		// charset, rendered as a hex string.
		byte[] shortuuid = crypto.calculateHashValue(newPrivateKeyUuid.getBytes(), "SHA256");
		newPrivateKLMKey.setShortUUID(TKLMUtil.byteArrayToHexString(shortuuid));

		newPublicKLMKey.setUUID(newPublicKeyUuid);
		shortuuid = crypto.calculateHashValue(newPublicKeyUuid.getBytes(), "SHA256");
		newPublicKLMKey.setShortUUID(TKLMUtil.byteArrayToHexString(shortuuid));
		
		// Aliases come from each key's own Name attribute, the session and the keystore, so the
		// halves can get different aliases.
		newPrivateKLMKey.setAlias(APIUtil.chooseAnAlias(newPrivateKLMKey.getNames(), user, ks));
		debug.trace("klmapi", className, methodName, "Private Key Alias is : " + newPrivateKLMKey.getAlias());		
		newPublicKLMKey.setAlias(APIUtil.chooseAnAlias(newPublicKLMKey.getNames(), user, ks));
		debug.trace("klmapi", className, methodName, "Public Key Alias is : " + newPublicKLMKey.getAlias());

		// New keys start at version 0.
		newPrivateKLMKey.setVersion(0);
		newPublicKLMKey.setVersion(0);

		// Cross links: the private key points to the public one with a PUBLIC_KEY link, which
		// rekey later follows to find the public key, and the public key points back with
		// PRIVATE_KEY.
		newPrivateKLMKey.addLink(new Link(LinkType.PUBLIC_KEY.toString(), newPublicKeyUuid));
		newPublicKLMKey.addLink(new Link(LinkType.PRIVATE_KEY.toString(), newPrivateKeyUuid));

		newPrivateKLMKey.setKeyStoreUuid(ks.getKeyStoreUuid());
		newPublicKLMKey.setKeyStoreUuid(ks.getKeyStoreUuid());

		// A single timestamp is used for Initial and OriginalCreation on both keys, so the pair
		// carries identical creation dates.
		Date now = new Date();
		newPrivateKLMKey.setInitial(new Initial(now));
		newPublicKLMKey.setInitial(new Initial(now));

		newPrivateKLMKey.setOriginalCreation(new OriginalCreation(now));
		newPublicKLMKey.setOriginalCreation(new OriginalCreation(now));

		try {
			// The output array is read at the same positions as the input, so the data store must
			// return the keys in input order: private at 0, public at 1.
			KLMKey[] inputKeys = new KLMKey[2];
			int PRIVATE_KEY_INDEX = 0;
			int PUBLIC_KEY_INDEX = 1;

			inputKeys[PRIVATE_KEY_INDEX] = newPrivateKLMKey;
			inputKeys[PUBLIC_KEY_INDEX] = newPublicKLMKey;
			// Both keys are persisted in one createKeys call rather than one at a time.
			KLMKey[] outputKeys = kds.createKeys(inputKeys);

			// the keys returned by the data store are used to construct the answer.
			
			String privateKeyInfo = " Key Alias: " + outputKeys[PRIVATE_KEY_INDEX].getAlias() + "\n UUID: " + outputKeys[PRIVATE_KEY_INDEX].getUUID();
			String publicKeyInfo = " Key Alias: " + outputKeys[PUBLIC_KEY_INDEX].getAlias() + "\n UUID: " + outputKeys[PUBLIC_KEY_INDEX].getUUID();
			APIUtil.auditKeyMgmtEventSuccess(this, "addKeyStoreEntry", privateKeyInfo, ks.getKeyStoreName());
			APIUtil.auditKeyMgmtEventSuccess(this, "addKeyStoreEntry", publicKeyInfo, ks.getKeyStoreName());
			
			debug.trace("klmapi", className, methodName, "successfully created keypair");
			
			answer = new KLMKeyPair();
			answer.setPrivateKLMKey(outputKeys[PRIVATE_KEY_INDEX]);
			answer.setPublicKLMKey(outputKeys[PUBLIC_KEY_INDEX]);
			
		} catch (Exception e) {
			debug.trace("klmapi", className, methodName, e);
			GeneralFailureException e1 = new GeneralFailureException(e);
			APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, ks.getKeyStoreName(), e);
			throw e1;
		}

		debug.serviceExit("klmapi", className, methodName);

		return answer;
	}
	
	/**
	 * This method finds the key length of the pair
	 * @param privateObj Private Key object
	 * @param publicObj Public Key object
	 * @return Returns with the length that is present in one of the Private or Public keys 
	 * @throws KMIPException
	 */
	private Integer findKeyLength(KLMKey privateObj, KLMKey publicObj) throws KMIPException
	{
		// Two positive lengths must match, or InvalidFieldException is thrown; otherwise a
		// non-zero private length wins, then a positive public one, then 2048. For example 0 and
		// 3072 give 3072, 2048 and 4096 throw, and 0 and 0 give 2048.
		int defaultSize = 2048;  
		int size = 0;
		int privSize = privateObj.getLength();//get the length attrib from the private key
		int pubSize = publicObj.getLength();//get the length attrib from the Public key
		
		if ((privSize > 0 && pubSize > 0) && (privSize != pubSize)) {
			throw new InvalidFieldException();
		}

		if (privSize != 0) {
			size = privSize;
		} else if (pubSize > 0) {
			size = pubSize;
		} else {
			size = defaultSize;//2048
		}
		return size;
	}

	/**
	 * This method finds the algorithm of the pair.
	 * @param privateObj Private Key object
	 * @param publicObj Public Key object
	 * @return Returns with the algorithm that is present in one of the Private or Public keys 
	 * @throws KMIPException
	 */
	private String findAlgorithm(KLMKey privateObj, KLMKey publicObj) throws KMIPException
	{
		// Two non-null algorithms must be equal, or InvalidFieldException is thrown; otherwise the
		// private algorithm wins, then the public one, then RSA. For example null and DSA give
		// DSA, and null and null give RSA.
		String defaultAlg = "RSA";
		String answer = null;

		String privAlg = privateObj.getAlgorithm();
		String pubAlg = publicObj.getAlgorithm();

		if (privAlg != null && pubAlg != null) {
			if (!privAlg.equals(pubAlg)) {
				throw new InvalidFieldException();
			}
		}

		if (privAlg != null) {
			answer = privAlg;
		} else if (pubAlg != null) {
			answer = pubAlg;
		} else {
			answer = defaultAlg;
		}

		return answer;
	}
	/**
	 * Returns the attribute map's key names as a sorted set for the allowed-attribute check; the
	 * raw Map needs the unchecked suppression.
	 */
	@SuppressWarnings("unchecked")
	private TreeSet<String> getAllAttributes(KMIPObject kmipObject)
	{
		Map attrMap = kmipObject.getAttributeMap();
		return new TreeSet<String>(attrMap.keySet());
	}
	
	/**
	 * Checks for null outside and again inside the class lock, so after the first call the
	 * keystore argument has no effect.
	 */
	private Crypto getCrypto(KLMKeyStore kks) throws KLMException {
		if (crypto == null) {
			synchronized(getClass()) {
				if (crypto == null) {
					crypto = new Crypto(kks);
				}
			}
		}
		return crypto;
	}
	
	@SuppressWarnings("unchecked")
	private String getKeyGroupUuid(Attribute[] attrs, KLMUserSession context) throws KLMException {
		String methodName = "getKeyGroupUuid";
		String theKeyGroupUuid = null;
		String keyGroupName = KmipApiUtil.getKeyGroupName(attrs,(KMIPUserSession) context);
		debug.trace("klmapi", className, methodName, "KeygroupName= " + keyGroupName);
		if (keyGroupName != null) {
			// look the key group up by name.
			KLMKeyGroup klmGrp = new KLMKeyGroup();
			// The lookup template matches on group type KEY, the name and a device type; -1 is
			// used when the session's device group maps to no device type.
			klmGrp.setType(KLMGroup.GROUP_TYPE.KEY.getGroupType());
			klmGrp.setGroupName(keyGroupName);
			// look up the device type if any
			DeviceService devService = ServiceFactory.getDeviceService();
			KLMDeviceType devType = devService.lookupDeviceType(context, ((DeviceMetadata) context.getCreds()).getDeviceGroup());
			if (devType != null) {
				int devTypeInt = devType.getInstanceId();
				klmGrp.setDeviceType(devTypeInt);
			} else {
				klmGrp.setDeviceType(-1);
			}
			GroupService grpService = ServiceFactory.getGroupService();
			KLMKeyGroup theKeyGroup = (KLMKeyGroup) grpService.getGroup(context, klmGrp);
			if (theKeyGroup == null) {
				throw new InvalidKeyGroupNameException(keyGroupName);
			} else {
				theKeyGroupUuid = theKeyGroup.getUuid();
			}
		}
		return theKeyGroupUuid;
	}
	
	
	@SuppressWarnings("unchecked")
	private void validateKeyPairPart(KMIPObject kmipObject, int operation, int offset, KLMUserSession context,
			KLMDeviceType devType, ArrayList<Attribute> changedAddedAttrs) throws IllegalCharacterException, KLMException {

		// Checks the object's whole attribute set, not only the caller's input, against the list
		// allowed for this operation and object type.
		ObjectType.ObjectTypes objectType = kmipObject.getObjectType().getObjectType();
		TreeSet<String> allowed = AttributeChecker.getAllowedAttributesList(operation, objectType.ordinal());

		KmipApiUtil.checkAllowedAttributes(allowed, getAllAttributes(kmipObject), operation, context);
		Attribute name = kmipObject.getNames();
		// Names and object groups are both checked for reserved characters before ownership is
		// set.
		KmipApiUtil.validateReservedChars(name);

		Attribute objectGroup = kmipObject.getObjectGroups();
		KmipApiUtil.validateReservedChars(objectGroup);

		Object creds = null;
		if (context != null) {
			creds = context.getCreds();
		}

		// String credentials set only createdBy; KLMClientUser credentials set the owner to the
		// client UUID and createdBy to the session user name.
		if(creds != null && creds instanceof String )
		{
			
            kmipObject.setCreatedBy((String) creds);
		}
		else{
			if (creds != null &&  creds instanceof KLMClientUser ) {
				KLMClientUser appUser = (KLMClientUser) creds;
				kmipObject.setOwner(appUser.getClientUUID());
				kmipObject.setCreatedBy(context.getUsername());
			}
		}
		// For a KMIP session with a certificate UUID, the owner becomes the client of the first
		// relation found for that certificate, replacing any owner set from the credentials above.
		if (context instanceof KMIPUserSession) {
			String certUUID = ((KMIPUserSession) context).getCertUUID();
			if (certUUID != null) {
				// find client(s) for this cert UUID
				Collection<KLMClientKeyCertRelation> clients = APIUtil.getDataStore()
						.searchClientKeyCertRelationByKeyCert(certUUID);
				// use the first client found.
				if (clients != null && clients.iterator().hasNext()) {
					KLMClientKeyCertRelation client = clients.iterator().next();
					kmipObject.setOwner(client.getClientUUID());
				}
			}
		}
		// Only the CREATE ordinal maps to KMIP_Create, so the CREATE_KEY_PAIR ordinal passed by
		// createKeyPair selects KMIP_Register.
		KLMOperation op = operation == OperationType.CREATE.ordinal() ? KLMOperation.KMIP_Create : KLMOperation.KMIP_Register;
		
		// The device type is written before the permission check so the check sees it; devType
		// must be non-null for these key types.
		if ((objectType == ObjectTypes.PRIVATE_KEY
				|| objectType == ObjectTypes.PUBLIC_KEY
				|| objectType == ObjectTypes.SYMMETRIC_KEY)) {
			((KLMKey)kmipObject).setDeviceType(devType.getInstanceId()); 
		} 		
			
		// Permission is checked on the fully populated object, including owner, creator and device
		// type.
		authService.checkPermission(context, op, new KMIPResourceObject(kmipObject));
		
		// the caller must supply a usage mask.
		if ((objectType == ObjectTypes.PRIVATE_KEY
				|| objectType == ObjectTypes.PUBLIC_KEY
				|| objectType == ObjectTypes.SYMMETRIC_KEY)) {
			// Keys without a usage mask are rejected with CTGKM1538E after the permission check
			// has passed.
			UsageMask usageMask = kmipObject.getUsageMask();
			if (usageMask == null) 
				throw new InvalidFieldException("CTGKM1538E");
		}

	}

	@SuppressWarnings("unchecked")
	private void validateRekeyKeyPairPart(KMIPObject kmipObject, Attribute[] incomingAttrs, int operation, int offset, KLMUserSession context,
			KLMDeviceType devType, ArrayList<Attribute> changedAddedAttrs) throws IllegalCharacterException, KLMException {

		// Only the names of the incoming attributes are checked, and only when there are any. The
		// allowed list is the per-operation list when offset is -1, and the fixed
		// rekey-with-offset list otherwise.
		ObjectType.ObjectTypes objectType = kmipObject.getObjectType().getObjectType();
		if (incomingAttrs != null && incomingAttrs.length > 0) {
			TreeSet<String> allowed = offset == -1 ? AttributeChecker.getAllowedAttributesList(operation, objectType.ordinal())
					: AttributeChecker.attributesRekeyKeyPairWithOffset;
			TreeSet<String> given = new TreeSet<String>();
			for (Attribute attr : incomingAttrs) {
				given.add(attr.getAttributeName());
			}
			KmipApiUtil.checkAllowedAttributes(allowed, given, operation, context);
		}
		
		Attribute name = kmipObject.getNames();
		KmipApiUtil.validateReservedChars(name);

		Attribute objectGroup = kmipObject.getObjectGroups();
		KmipApiUtil.validateReservedChars(objectGroup);

		Object creds = null;
		if (context != null) {
			creds = context.getCreds();
		}
		// Unlike validateKeyPairPart, String credentials set the owner here, and KLMClientUser
		// credentials are not used.
		if (creds instanceof String) {
			kmipObject.setOwner((String) creds);
		}
		
		// The permission checked is always KMIP_RekeyKeyPair, whatever operation value is passed
		// in.
		KLMOperation op = KLMOperation.KMIP_RekeyKeyPair;
		
		// Only private and public keys get the device type here, but the usage-mask rule below
		// also covers symmetric keys.
		if ((objectType == ObjectTypes.PRIVATE_KEY
				|| objectType == ObjectTypes.PUBLIC_KEY)) {
			((KLMKey)kmipObject).setDeviceType(devType.getInstanceId()); 
		} 		
	
		authService.checkPermission(context, op, new KMIPResourceObject(kmipObject));
		
		// the caller must supply a usage mask.
		if ((objectType == ObjectTypes.PRIVATE_KEY
				|| objectType == ObjectTypes.PUBLIC_KEY
				|| objectType == ObjectTypes.SYMMETRIC_KEY)) {
			UsageMask usageMask = kmipObject.getUsageMask();
			if (usageMask == null) 
				throw new InvalidFieldException("CTGKM1538E");
		}
	}

	
	
	/**
	 * Needs the private key's UUID; the public key is found through the stored private key's
	 * PUBLIC_KEY link, and the publicKey argument is not read. With a null UUID the method throws
	 * ItemNotFoundException.
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	public KLMKeyPair rekey(KLMUserSession context,
			String applicationName,
			KLMKey privateKey,
			KLMKey publicKey,
			Integer offset,
			Name[] commonTemplateNames,
			Attribute[] commonAttrs,
			Name[] privateKeyTemplateNames,
			Attribute[] privateKeyAttrs,
			Name[] publicKeyTemplateNames,
			Attribute[] publicKeyAttrs,
			ArrayList<Attribute> serverSuppliedAttrsPrivate,
			ArrayList<Attribute> serverSuppliedAttrsPublic,
			boolean returnRefreshedKLMKeys) throws KLMException
	{
		String methodName = "rekey";
		String longName = "rekey(KLMUserSession, String, KLMKey, KLMKey, Integer," +
				"Name[], Attribute[], Name[], Attribute[], Name[], Attribute[], " +
				"ArrayList<Attribute>,ArrayList<Attribute>, boolean)";
		
		// The permission checked against the stored private key.
		KLMOperation op = KLMOperation.KMIP_RekeyKeyPair;
		KLMKey originalPrivateKey = null;
		KLMKey originalPublicKey = null;
		String existingPrivateKeyUuid = null;
		String existingPublicKeyUuid = null;
		KLMKeyPair response = null;
		
		debug.serviceEntry("klmapi", className, longName);
		
				
		if (privateKey != null && privateKey.getUUID() != null) {

			// Determine device type and validate appname usage with that device type.
			KLMDeviceType deviceType = null;
			// The application name is validated for its device type before any key is read.
			deviceType = APIUtil.validateSecretKeyUsage(applicationName);				
			
			existingPrivateKeyUuid = privateKey.getUUID();
			final String fExistingPrivateKeyUUID = existingPrivateKeyUuid;
			
			// Reads run as the server subject with a null user context, so the read itself does
			// not depend on the caller; the caller's permission is checked right after.
			try {
				// read the keys as the server subject, with no user context.
				originalPrivateKey = (KLMKey) PrivilegedExceptionActionExecutionHelper.getInstance().
						runAsSpecified(serverSubject, new PrivilegedExceptionAction() {
							public Object run() throws Exception {
								try {
									return keyService.getKeyWithKeyMaterial(null, fExistingPrivateKeyUUID);
								} catch (Exception e) {
									debug.trace("klmapi", className, methodName, e);
									throw e;
								}
								}
						});
				// A non-private object under the given UUID is reported as an
				// AuthorizationException rather than a type error.
				ObjectType.ObjectTypes objectType = originalPrivateKey.getObjectType().getObjectType();
				if (objectType != ObjectType.ObjectTypes.PRIVATE_KEY) {
					debug.trace("klmapi", className, methodName, "bad input to rekeyKeyPair...object isn't a PRIVATE_KEY");
					throw new AuthorizationException();
				}
				authzService.checkPermission(context, op, new KMIPResourceObject(originalPrivateKey));
				// The first PUBLIC_KEY link names the public half; a private key without one is
				// rejected with AuthorizationException.
				Link link = originalPrivateKey.getLink();
				if (link != null) {
					Iterator<IndexedAttributeValue> iter = link.getIterator();
					while (iter.hasNext()) {
						Link.LinkValue lv = (Link.LinkValue) iter.next().getAVI();
						if (lv.getLinkType().equals(LinkType.PUBLIC_KEY)) {
							existingPublicKeyUuid = lv.getUuidString();
							break;
						}
					}
				}
				if (existingPublicKeyUuid == null) {
					debug.trace("klmapi", className, methodName, "bad input to rekeyKeyPair...no PUBLIC_KEY link found");
					throw new AuthorizationException();
				}
				final String fExistingPublicKeyUUID = existingPublicKeyUuid;
				KMIPObject kmipPublicObject = (KMIPObject) PrivilegedExceptionActionExecutionHelper.getInstance().
						runAsSpecified(serverSubject, new PrivilegedExceptionAction() {
							public Object run() throws Exception {
								try {
									return keyService.getKeyWithKeyMaterial(null, fExistingPublicKeyUUID);
								} catch (Exception e) {
									debug.trace("klmapi", className, methodName, e);
									throw e;
								}
								}
						});
				// we shouldn't need to check for permission to rekey
				// public key specifically...we just did private key.
				
				ObjectType.ObjectTypes objectType2 = kmipPublicObject.getObjectType().getObjectType();
				// The linked object must be a public key, or AuthorizationException is thrown.
				if (objectType2 != ObjectType.ObjectTypes.PUBLIC_KEY) {
					debug.trace("klmapi", className, methodName, "bad input to rekeyKeyPair...object isn't a PUBLIC_KEY");
					throw new AuthorizationException();
				}
				originalPublicKey = (KLMKey) kmipPublicObject;
				
			} catch (PrivilegedActionException pae){
				Exception e = pae.getException();
				if (e instanceof ObjectDoesNotExistException) {
					throw new ItemNotFoundException("CTGKM3040E", 
							new Object[] {fExistingPrivateKeyUUID});
				} else if (e instanceof KLMAuthorizationException) {
					KLMAuthorizationException kae = (KLMAuthorizationException) e;
					throw new AuthorizationException(kae.getMessageID(), kae.getTokens());
				} else if (e instanceof KMIPException) {
					throw (KMIPException) e;
				} else if (e instanceof KLMException) {
					KLMException klme = (KLMException) e;
					throw new GeneralFailureException(klme.getMessageID(), klme.getTokens());
				} else {
					throw new GeneralFailureException(e);
				}
			} catch (KLMAuthorizationException kae) {
				throw new AuthorizationException(kae.getMessageID(), kae.getTokens());
			}
			// ensure the private key has not already been replaced
			Link links = originalPrivateKey.getLink();
			if (links != null) {
				Iterator<IndexedAttributeValue> iter = links.getIterator();
				while (iter.hasNext()) {
					Link.LinkValue lv = (Link.LinkValue) iter.next().getAVI();
					if (lv.getLinkType() == LinkType.REPLACEMENT_OBJECT) {
						debug.trace("klmapi", className, methodName, "bad input to rekey...private key was already rekeyed");
						throw new AuthorizationException();
					}
				}
			}
			// Ensure the public key has not already been replaced
			links = originalPublicKey.getLink();
			if (links != null) {
				Iterator<IndexedAttributeValue> iter = links.getIterator();
				while (iter.hasNext()) {
					Link.LinkValue lv = (Link.LinkValue) iter.next().getAVI();
					if (lv.getLinkType() == LinkType.REPLACEMENT_OBJECT) {
						debug.trace("klmapi", className, methodName, "bad input to rekey...public key was already rekeyed");
						throw new AuthorizationException();
					}
				}
			}
			debug.trace("klmapi", className, methodName, "Passed Link check");					

			// The new keys go into the keystore the original private key belongs to; if that
			// keystore is not found, CTGKM0558E is raised with its UUID.
			KeyStoreServiceImpl keyStoreService = new KeyStoreServiceImpl();
			KLMKeyStore ks = keyStoreService.getKeyStoreByUuid(originalPrivateKey.getKeyStoreUuid());										
			if (ks == null) {
				debug.trace("klmapi", className, methodName, "couldn't find a keystore reference in the input private key");
				throw new KLMException("CTGKM0558E", new Object[] { originalPrivateKey.getKeyStoreUuid() });
			}
			
			// New UUIDs are created up front so the new keys can link to each other before
			// storing.
			UUIDFactory uuidF = UUIDFactory.getInstance();
			String newPrivateKeyUuid = uuidF.createUUID("KEY");
			String newPublicKeyUuid = uuidF.createUUID("KEY");
			
			 // Each attribute group is filtered by rekeyFilterAndFind with the offset only when
			 // non-empty; otherwise it stays an empty OkRekeyAttrs. Each half's result is then
			 // merged with the common one.
			 APIUtil.SetAndList commons = util.combineTemplatesAttrs(commonTemplateNames, commonAttrs);
             APIUtil.OkRekeyAttrs commonOkAttrs = new APIUtil.OkRekeyAttrs();
             if (commons.thisList.size() > 0)
                 commonOkAttrs = APIUtil.rekeyFilterAndFind(offset, commons.thisList.toArray(new Attribute[0]));

             APIUtil.OkRekeyAttrs privateOkAttrs = new APIUtil.OkRekeyAttrs();
             APIUtil.SetAndList privates = util.combineTemplatesAttrs(privateKeyTemplateNames, privateKeyAttrs);
             if (privates.thisList.size() > 0)
                 privateOkAttrs = APIUtil.rekeyFilterAndFind(offset, privates.thisList.toArray(new Attribute[0]));

             APIUtil.OkRekeyAttrs publicOkAttrs = new APIUtil.OkRekeyAttrs();
             APIUtil.SetAndList publics = util.combineTemplatesAttrs(publicKeyTemplateNames, publicKeyAttrs);
             if (publics.thisList.size() > 0)
                 publicOkAttrs = APIUtil.rekeyFilterAndFind(offset, publics.thisList.toArray(new Attribute[0]));

             APIUtil.OkRekeyAttrs mergedPrivateOkAttrs = APIUtil.merge(privateOkAttrs, commonOkAttrs);
             APIUtil.OkRekeyAttrs mergedPublicOkAttrs = APIUtil.merge(publicOkAttrs, commonOkAttrs);
			
            // Each successor starts empty, takes the original's attributes through rekeyMerge,
            // then gets its own UUID, SHA256 short UUID and version 0.
            KLMKey newPrivateKLMKey = new KLMKey();
           
            APIUtil.rekeyMerge(newPrivateKLMKey, originalPrivateKey);
            newPrivateKLMKey.setUUID(newPrivateKeyUuid);
            Crypto crypto = new Crypto(ks);
            byte[] shortuuid = crypto.calculateHashValue(newPrivateKeyUuid.getBytes(), "SHA256");
            newPrivateKLMKey.setShortUUID(TKLMUtil.byteArrayToHexString(shortuuid));
            newPrivateKLMKey.setVersion(0);
            
            KLMKey newPublicKLMKey = new KLMKey();
            APIUtil.rekeyMerge(newPublicKLMKey, originalPublicKey);
            newPublicKLMKey.setUUID(newPublicKeyUuid);
            shortuuid = crypto.calculateHashValue(newPublicKeyUuid.getBytes(), "SHA256");
            newPublicKLMKey.setShortUUID(TKLMUtil.byteArrayToHexString(shortuuid));
            newPublicKLMKey.setVersion(0);
            
            // Without an offset the dates come from the filtered attributes; with one they come
            // from the current time in milliseconds plus the offset.
            if (offset == null) {
                APIUtil.setDeltaRekey(originalPrivateKey, newPrivateKLMKey, mergedPrivateOkAttrs);
                APIUtil.setDeltaRekey(originalPublicKey, newPublicKLMKey, mergedPublicOkAttrs);
            } else {
                long now = (new Date()).getTime();
                APIUtil.setDeltaRekey(originalPrivateKey, newPrivateKLMKey, now, offset.intValue());
                APIUtil.setDeltaRekey(originalPublicKey, newPublicKLMKey, now, offset.intValue());
            }

            // New Link objects make the successor pair point at each other with PUBLIC_KEY and
            // PRIVATE_KEY entries.
            Link newPrivateKLMKeyLink = new Link();
            Link newPublicKLMKeyLink = new Link();
            newPrivateKLMKeyLink.addEntry(new IndexedAttributeValue(null, new Link.LinkValue(LinkType.PUBLIC_KEY.toString(), newPublicKeyUuid)));
            newPublicKLMKeyLink.addEntry(new IndexedAttributeValue(null, new Link.LinkValue(LinkType.PRIVATE_KEY.toString(), newPrivateKeyUuid)));
            newPrivateKLMKey.addLink(newPrivateKLMKeyLink);
            newPublicKLMKey.addLink(newPublicKLMKeyLink);
          	// Finds the key pair algorithm
            String alg = findAlgorithm(newPrivateKLMKey, newPublicKLMKey);

            // Finds the key pair length
            Integer keyLength = findKeyLength(newPrivateKLMKey, newPublicKLMKey);

            // Algorithm and length are read from the successors, which received them from the
            // originals. Generator errors here become GeneralFailureException without an audit
            // record, unlike the mapped errors in createKeyPair.
            KeyPairGenerator kpg = null;
            String providerS = "IBMJCE";
            try {
                kpg = KeyPairGenerator.getInstance(alg, providerS);
                kpg.initialize(keyLength.intValue());
            } catch (Exception e) {
                throw new GeneralFailureException(e);
            }
    		KeyPair kp;
    		try {
    			kp = kpg.generateKeyPair();
    		} catch (Exception e) {
    			throw new GeneralFailureException(e);
    		}
    		PrivateKey privKey = kp.getPrivate();
    		PublicKey pubKey = kp.getPublic();

    		// Formats follow the same interop rule as createKeyPair.
    		newPrivateKLMKey.setKeyMaterial(privKey);
    		boolean isInterop = TKLMUtil.convertStringToBool("KMIPInterop");
    		if (isInterop)
    			newPrivateKLMKey.setKeyFormat(KeyFormat.PKCS1);
    		else
    			newPrivateKLMKey.setKeyFormat(KeyFormat.PKCS8);
    		
    		APIUtil.recordDigest(privKey, null, newPrivateKLMKey, serverSuppliedAttrsPrivate, ks);
    		newPrivateKLMKey.setHashValue(crypto.calculateHashValue(privKey));

    		newPublicKLMKey.setKeyMaterial(pubKey);
    		if (isInterop)
    			newPublicKLMKey.setKeyFormat(KeyFormat.PKCS1);
    		else
    			newPublicKLMKey.setKeyFormat(KeyFormat.X509);
    		
    		APIUtil.recordDigest(pubKey, null, newPublicKLMKey, serverSuppliedAttrsPublic, ks);
    		newPublicKLMKey.setHashValue(crypto.calculateHashValue(pubKey));

            // One timestamp serves as both Initial and OriginalCreation for both successors.
            Date now = new Date();
            newPrivateKLMKey.setInitial(new Initial(now));
            newPublicKLMKey.setInitial(new Initial(now));

            newPrivateKLMKey.setOriginalCreation(new OriginalCreation(now));
            newPublicKLMKey.setOriginalCreation(new OriginalCreation(now));
            
            // Only the RNGSimulation marker is added here; FreshSimulation is set only in
            // createKeyPair.
            newPrivateKLMKey.addCustom(new RNGSimulation(RNG_UNSPEC));
            newPublicKLMKey.addCustom(new RNGSimulation(RNG_UNSPEC));           

    		debug.trace("KLMLOCKS", className, "rekey",
    					"acquire backupRestoreReadLock lock");
    			// The backup/restore read lock is requested before aliases are chosen and keys
    			// stored; the finally block below unlocks it.
    			KLMLock.backupRestoreReadLock.tryLock();
    	
    	try {
    			// Aliases are chosen with null names, so the successors do not take aliases from
    			// Name attributes.
    			newPrivateKLMKey.setAlias(APIUtil.chooseAnAlias(null, context, ks));
		        newPublicKLMKey.setAlias(APIUtil.chooseAnAlias(null, context, ks));

    			newPrivateKLMKey.setKeyStoreUuid(ks.getKeyStoreUuid());
		        newPublicKLMKey.setKeyStoreUuid(ks.getKeyStoreUuid());

		        KLMKey rekeyed[] = null;

		        try {
		        	// The data store gets the four keys in a fixed order: original private, new
		        	// private, original public, new public.
		        	rekeyed = kds.reKey( new KLMKey[] {originalPrivateKey, newPrivateKLMKey, originalPublicKey, newPublicKLMKey}
		        			, returnRefreshedKLMKeys );
		        } catch (KLMException e) {
		        	debug.trace("klmapi", className, methodName, e);
		        	// A data store failure is traced, audited against the keystore and rethrown as
		        	// GeneralFailureException, and the lock is still released by the finally
		        	// block.
		        	GeneralFailureException e1 = new GeneralFailureException(e);
		        	APIUtil.auditKeyMgmtEventFailure(this, "addKeyStoreEntry", null, ks.getKeyStoreName(), e);
		        	throw e1;
		        }
		        response = new KLMKeyPair();
				// if requested to do so, return the refreshed keys.
        if (returnRefreshedKLMKeys) {
				    newPrivateKLMKey = rekeyed[1];
				    newPublicKLMKey = rekeyed[3];
				}
        response.setPrivateKLMKey(newPrivateKLMKey);
        response.setPublicKLMKey(newPublicKLMKey);
	
        // Success is audited once per successor using its alias.
        APIUtil.auditKeyMgmtEventSuccess(this, "addKeyStoreEntry", newPrivateKLMKey.getAlias(), ks.getKeyStoreName());
        APIUtil.auditKeyMgmtEventSuccess(this, "addKeyStoreEntry", newPublicKLMKey.getAlias(), ks.getKeyStoreName());
    	
    	} finally {
    		debug.trace("KLMLOCKS", className, "rekey",
    				"release backupRestoreReadLock lock");
    		KLMLock.backupRestoreReadLock.unlock();
    		}
    	
	// The exit trace records both new UUIDs for matching against later operations.
	debug.serviceExit("klmapi", className, methodName,
					"New private UUID = " + newPrivateKLMKey.getUUID()
	+ ", new public UUID = " + newPublicKLMKey.getUUID());
	return response;
	
	} else {
			// Reached when no private key or no UUID was supplied.
			debug.trace("klmapi", className, methodName, "private key UUID missing");
			throw new ItemNotFoundException();
		}
	}
}
