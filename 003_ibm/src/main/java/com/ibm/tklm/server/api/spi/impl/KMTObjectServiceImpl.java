/*
 * Creates, imports, reads, lists and deletes KMIP managed objects for a named client, and keeps a
 * KMT record and an object-to-client relation for each object it creates. Each add method resolves
 * the client and requires either a SecurityOfficer or a user mapped to that client. It then
 * overwrites the session credentials with a client-scoped KLMClientUser, builds attributes with
 * createAttributeArray and creates or registers the object through KMIPService. Last, it stores
 * the KMT record, the relation and an audit event, in that order. Imported key material is checked
 * by validateKeyMaterial using deduceKey. Read, delete and list start from the stored relation and
 * turn KMIPService access denials into CTGKM3407E.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.json.java.JSONObject;
import com.ibm.security.certclient.util.PkSsCertificate;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.X500Name;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.exception.kmip.InvalidFieldException;
import com.ibm.tklm.common.kmip.keys.OpaqueSecretKey;
import com.ibm.tklm.common.kmip.keys.PrivateSecretKey;
import com.ibm.tklm.common.kmip.keys.PublicSecretKey;
import com.ibm.tklm.common.kmip.keys.RawSecretKey;
import com.ibm.tklm.common.kmip.keys.TransparentSecretKey;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.PkSsCertFactory;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientUser;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMPermission;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KMTObject;
import com.ibm.tklm.common.vobjects.KMTObjectToClient;
import com.ibm.tklm.common.vobjects.KMTObjectTypeEnum;
import com.ibm.tklm.common.vobjects.kmip.KMIPObject;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.common.vobjects.kmip.attributes.Link;
import com.ibm.tklm.common.vobjects.kmip.attributes.Name;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Algorithm;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.Length;
import com.ibm.tklm.common.vobjects.kmip.attributes.crypto.UsageMask;
import com.ibm.tklm.common.vobjects.kmip.base.Attribute;
import com.ibm.tklm.common.vobjects.kmip.enums.LinkType;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ClientService;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.KMIPService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.CountHolder;
import com.ibm.tklm.server.api.spi.KMTObjectServiceSpi;
import com.ibm.tklm.server.db.dao.jdbc.AliasFactory;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;
import com.ibm.tklm.server.db.vobjects.KMTObjectToClientRelation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAMultiPrimePrivateCrtKeySpec;
import java.security.spec.RSAOtherPrimeInfo;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import javax.crypto.spec.DHPublicKeySpec;
import javax.servlet.http.HttpServletResponse;

/**
 * Instance state is limited to the service references set in the constructor. Per-request state
 * travels in the KLMUserSession argument, and every public method overwrites that session's
 * credentials before calling KMIPService.
 */
public class KMTObjectServiceImpl implements KMTObjectServiceSpi {

	private static final String CLASS_NAME = KMTObjectServiceImpl.class.getName();
	private static KMSDebug debug = APIUtil.getDebug();
	/**
	 * Provider name passed as the last argument to PkSsCertFactory.newSsCert; deduceKey asks
	 * Crypto for the same static provider name directly.
	 */
	private static final String DEFAULT_PROVIDER = Crypto.getStaticProviderName();
	/**
	 * Message bundle used to format the CTGKM3527I and CTGKM3528I texts written into success audit
	 * events.
	 */
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
	
	/**
	 * Service references are filled once by the constructor and never reassigned afterwards.
	 */
	private KMIPService kmipService = null;
	private ClientService clientService = null;
	private CertificateOperationService certificateService = null;
	private AuthorizationService authorizationService = null;
	/**
	 * Used by the certificate, key-pair import, get, delete and list paths. The symmetric key,
	 * secret data, opaque and generated key-pair paths fetch a local DataStoreLocal that shadows
	 * this field.
	 */
	private DataStoreLocal dataStore = null;
	/**
	 * JSON property names read from every imported key or certificate object: the hex-encoded
	 * material and a format name that is looked up in keyFormatTypes.
	 */
	private String MATERIAL = "keyMaterial";
	private String FORMAT = "keyFormat";
	
	/**
	 * Letters used to build a random three-letter alias prefix when the caller supplies none; each
	 * pick draws an index from 0 to 24 into this array.
	 */
	private static final char[] modulo26 = 
	    {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 
		 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
	     'u', 'v', 'w', 'x', 'y', 'z'};
	
	// KMIP key format type codes by name
	private static Map<String, Integer> keyFormatTypes = new HashMap<String, Integer>();
	
	static {
		// Values follow the KMIP Key Format Type enumeration and are passed as the format argument
		// to KMIPService.register. validateKeyMaterial compares them with ==, which matches
		// because autoboxed Integers from -128 to 127 are cached, so every get for one name
		// returns the same instance.
		keyFormatTypes.put("RAW", 1);
		keyFormatTypes.put("OPAQUE", 2);
		keyFormatTypes.put("PKCS1", 3);
		keyFormatTypes.put("PKCS8", 4);
		keyFormatTypes.put("X509", 5);
		keyFormatTypes.put("EC_PRIVATE_KEY", 6);
		keyFormatTypes.put("TRANSPARENT_SYMMETRIC_KEY", 7);
		keyFormatTypes.put("TRANSPARENT_DSA_PRIVATE_KEY", 8);
		keyFormatTypes.put("TRANSPARENT_DSA_PUBLIC_KEY", 9);
		keyFormatTypes.put("TRANSPARENT_RSA_PRIVATE_KEY", 10);
		keyFormatTypes.put("TRANSPARENT_RSA_PUBLIC_KEY", 11);
		keyFormatTypes.put("TRANSPARENT_DH_PRIVATE_KEY", 12);
		keyFormatTypes.put("TRANSPARENT_DH_PUBLIC_KEY", 13);
		keyFormatTypes.put("TRANSPARENT_ECDSA_PRIVATE_KEY", 14);
		keyFormatTypes.put("TRANSPARENT_ECDSA_PUBLIC_KEY", 15);
		keyFormatTypes.put("TRANSPARENT_ECDH_PRIVATE_KEY", 16);
		keyFormatTypes.put("TRANSPARENT_ECDH_PUBLIC_KEY", 17);
		keyFormatTypes.put("TRANSPARENT_ECMQV_PRIVATE_KEY", 18);
		keyFormatTypes.put("TRANSPARENT_ECMQV_PUBLIC_KEY", 19);
	}
	
	/**
	 * Collaborators are resolved once here; the add, get, delete and list methods use these fields
	 * without further null checks.
	 */
	public KMTObjectServiceImpl() throws KLMException {
		kmipService = ServiceFactory.getKMIPService();
		certificateService = ServiceFactory.getCertOperationService(); 
		clientService = ServiceFactory.getClientService();
		authorizationService = ServiceFactory.getAuthorizationService();
		dataStore = APIUtil.getDataStore();
	}

	/**
	 * Either imports one symmetric key from keyObject or generates numberOfObjects keys, returning
	 * the KMIP objects in creation order. When keyObject is present only objectNames[0] is used,
	 * so numberOfObjects only changes how many aliases are composed. An unknown client name throws
	 * CTGKM3408E with 404.
	 */
	@Override
	public ArrayList<KMIPObject> addSymmetricKeyKMTObject(
			KLMUserSession userSession, String clientName, int numberOfObjects,
			String algoType, int keyLength, String prefixName, String cryptoUsageMask,
			JSONObject keyObject, JSONObject attributesObject) throws KLMException {
		
		final String methodName = "addSymmetricKeyKMTObject";
		ArrayList<KMIPObject> kmipObjects = new ArrayList<KMIPObject>();
		debug.serviceEntry("kmipobjectbrowser", CLASS_NAME,
				methodName);
				
		DataStoreLocal dataStore = APIUtil.getDataStore();
		
		KLMClient client = new KLMClient();
		client.setName(clientName);
		
		// Lookup is by name. When several clients match, only the first one from the iterator is
		// used; an empty result leads to the CTGKM3408E branch at the end.
		Collection<KLMClient> clients = clientService.searchClient(client);
		
		Iterator<KLMClient> itr = clients.iterator();
		
		if(itr.hasNext()) {
			client = itr.next();
			String clientUUID = client.getUuid();
			
			// The user list is fetched even for a SecurityOfficer, whose call skips the membership
			// test below.
			Collection<KLMClientUser> users = clientService.getUserAssociatedWithClient(clientUUID);
			
			// A caller without SecurityOfficer must appear in the client's user list. The username
			// comparison ignores case, so "ADMIN" and "admin" count as the same member; an empty
			// list always fails with 401.
			if(!authorizationService.userHasPermission(userSession, KLMPermission.SecurityOfficer)){
				if(users.isEmpty())  {
					throw new KLMException("CTGKM3407E", new Object[]{userSession.getUsername()}, HttpServletResponse.SC_UNAUTHORIZED);
				}
				else {
                   KLMClientUser userId = users.stream().filter
                   (p -> p.getUserID().equalsIgnoreCase(userSession.getUsername())).findAny()
                   .orElse(null);
                   
                   if(userId == null) {
                	   throw new KLMException("CTGKM3407E", new Object[]{userSession.getUsername()}, HttpServletResponse.SC_UNAUTHORIZED);
                   }
                }
			}
			
			// The session credentials are replaced by a KLMClientUser that carries only the client
			// UUID, so the KMIP calls below run in that client's context. The caller's session
			// object keeps these credentials after the method returns.
			KLMClientUser appUser = new KLMClientUser();
			appUser.setClientUUID(clientUUID);

			userSession.setCreds(appUser);
			
			String[] objectNames = null;
			// All aliases for the batch are composed up front by AliasFactory, from the given
			// prefix or from a random one.
			if (prefixName != null) {
				objectNames = AliasFactory.getInstance().composeAliasesForPrefix(prefixName, numberOfObjects);
			} else {
				// Random prefix path: three independent draws, e.g. indexes 10, 16 and 1 give the
				// prefix "kqb". That value is also written back into prefixName.
				char prefixChar = modulo26[new Random().nextInt(25)];
				StringBuffer sb = new StringBuffer();
				sb.append(prefixChar);
				prefixChar = modulo26[new Random().nextInt(25)];
				sb.append(prefixChar);
				prefixChar = modulo26[new Random().nextInt(25)];
				sb.append(prefixChar);
				prefixName = sb.toString();
				objectNames = AliasFactory.getInstance().composeAliasesForPrefix(prefixName, numberOfObjects);
			}
			// Import path: exactly one key is registered. It is validated against keyLength first,
			// so a supplied length that differs from the material's bit length fails before
			// anything is stored.
			if (keyObject != null) {

				String objectName = null;
				KMIPObject klmKey = null;

				// Throws on missing or malformed material. The returned KLMKey carries the derived
				// length, which feeds the Length attribute instead of the caller's keyLength.
				KLMKey klmkey =  validateKeyMaterial(keyObject, ObjectType.ObjectTypes.SYMMETRIC_KEY, keyLength, algoType);
				// The same format name is looked up again to pass its numeric code to register.
				String keyFormat = (String) keyObject.get(FORMAT);
				objectName = objectNames[0];
				if (klmkey != null) {
					// createAttributeArray drops the Length attribute when this derived length is
					// not positive.
					ArrayList<Attribute> attributes = createAttributeArray(objectName, algoType,klmkey.getLength2().getValue().getValue(), cryptoUsageMask);
					// Registered as a SYMMETRIC_KEY under the client-scoped credentials set above.
					// The returned object's UUID becomes the KMT record's UUID.
					klmKey = kmipService.register(ObjectType.ObjectTypes.SYMMETRIC_KEY, null, attributes.toArray(new Attribute[attributes.size()]), klmkey.getKeyMaterial(), keyFormatTypes.get(keyFormat), null, null, userSession);
					debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "SymmetricKey UUID : " + klmKey.getUUID());
					// The relation refers to the KMT record's UUID, which equals the KMIP UUID, so
					// the record is written first and the relation second.
					KMTObject kmtObject = createSymmetricKeyKMTObjectInstance(klmKey, objectName);
					dataStore.addKMTObject(kmtObject);
					KMTObjectToClientRelation relObj = createObjectToClientRelationObject(clientUUID, kmtObject.getUuid());
					dataStore.addKMTObjectToClientRelation(relObj);
					debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "SymmetricKey Added in DB");
					kmipObjects.add(klmKey);					
					// One success audit per stored object, carrying the new object UUID and the
					// client UUID in the CTGKM3527I text.
					APIUtil.auditResourceMgmtEventSuccess(this, "CLIENT - ADD SYMMETRIC KEY", clientUUID, pr.getFormattedString("CTGKM3527I", new Object[] { kmtObject.getUuid(), clientUUID }));
										
				}
				
			} else {
							
			String objectName = null;
			KMIPObject klmKey = null;
			// Generation path: one create call per alias. If iteration i throws, the earlier i
			// keys are already created and stored.
			for(int i = 0; i < numberOfObjects; i++) {
					objectName = objectNames[i];
					ArrayList<Attribute> attributes = createAttributeArray(objectName, algoType,keyLength, cryptoUsageMask);
					// No material is supplied here; create receives only the attribute array built
					// from the alias, algorithm, usage mask and keyLength.
					klmKey = kmipService.create(null, attributes.toArray(new Attribute[attributes.size()]), null , userSession);
					debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "SymmetricKey Created Number : " + i + "\t UUID : " + klmKey.getUUID());
					
					KMTObject kmtObject = createSymmetricKeyKMTObjectInstance(klmKey, objectName);
					dataStore.addKMTObject(kmtObject);
					KMTObjectToClientRelation relObj = createObjectToClientRelationObject(clientUUID, kmtObject.getUuid());
					dataStore.addKMTObjectToClientRelation(relObj);
					debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "SymmetricKey Added in DB for Key Count: " + i);
					
					kmipObjects.add(klmKey);
					
					APIUtil.auditResourceMgmtEventSuccess(this, "CLIENT - ADD SYMMETRIC KEY", clientUUID, pr.getFormattedString("CTGKM3527I", new Object[] { kmtObject.getUuid(), clientUUID }));
					
				}
			}
			
		} else {
			throw new KLMException("CTGKM3408E", new Object[] {clientName},HttpServletResponse.SC_NOT_FOUND);
		}
				
		debug.serviceExit("kmipobjectbrowser", CLASS_NAME,
				methodName);
		
		return kmipObjects;
		
	}



	/**
	 * Decodes hex keyMaterial, checks that keyFormat suits the requested object type, derives the
	 * key's bit length and wraps the bytes in the matching secret-key class inside a new KLMKey.
	 * It never returns null. Missing material or format gives CTGKM0630E, bad hex or unusable DER
	 * gives CTGKM1509E, and unsupported known formats give CTGKM1507E. A positive keyLength that
	 * differs from the derived length gives CTGKM3444E with 400.
	 */
	private KLMKey validateKeyMaterial(JSONObject keyObject, ObjectType.ObjectTypes type, int keyLength, String algoType) throws KLMException {
       
		final String methodName = "validateKeyMaterial";
		debug.entry("kmipobjectbrowser", CLASS_NAME,
				methodName);
        
		String keyMaterial = (String) keyObject.get(MATERIAL);

		String keyFormat = (String) keyObject.get(FORMAT);
		
		// -1 means no length was derived. It survives for unknown format names and for PKCS1
		// material that is neither an RSA private nor an RSA public key.
		int length = -1;
		
		if (keyMaterial != null && keyFormat != null) {
			
			byte[] rawkey = null;
			
			try {
				// Any exception from decoding becomes CTGKM1509E, and the original cause is not
				// attached.
				rawkey = TKLMUtil.hexStringToByteArray(keyMaterial, false);
			} catch (Exception e) {
				KLMException exception = new KLMException("CTGKM1509E");
				throw exception;
			}
			
			// An unknown format name yields null; every branch is then skipped and the key object
			// stays null, so only the keyLength check below can reject it.
			Integer keyFormatType = keyFormatTypes.get(keyFormat);
			
			Object o = null;
			if (keyFormatType != null) {
				// Each branch compares the looked-up code with the code for a known name; the
				// keyFormatTypes note explains why == matches.
				if (keyFormatType == keyFormatTypes.get("PKCS1")) {
					// PKCS1 is accepted for both public and private key objects, unlike PKCS8,
					// which is private only, and X509, which is public only.
					if (type != ObjectType.ObjectTypes.PRIVATE_KEY && (type != ObjectType.ObjectTypes.PUBLIC_KEY)) {
						// error
						String msg = "PKCS1 key format but not public OR private key";
						debug.trace("kmipserver", CLASS_NAME, methodName,
								"Error: " + msg);
						throw new KLMException("CTGKM1509E");
					}
					// validate RawKeyMaterial
					Key tempKey = null;
					try {
						// deduceKey picks the encoding from the DER structure, so PKCS1 input may
						// yield an RSA public or private key. The checks below make sure it agrees
						// with the requested object type.
						tempKey = deduceKey(rawkey);
						debug.trace("kmipserver", CLASS_NAME, methodName,
								"Deduced key =\n" + tempKey);
						if (tempKey instanceof RSAPrivateKey) {
							if (type == ObjectType.ObjectTypes.PUBLIC_KEY) {
								String msg = "PKCS1 key format is private key, but object was specified as public";
								debug.trace("kmipserver", CLASS_NAME, methodName,
										"Error: " + msg);
								throw new KLMException("CTGKM1509E");
							}
							// Bit length of the modulus, e.g. 2048 for a 2048-bit RSA key, which
							// must then equal any positive keyLength.
							length = ( (RSAPrivateKey)tempKey ).getModulus().bitLength();
						} else {
							if (tempKey instanceof RSAPublicKey) {
								if (type == ObjectType.ObjectTypes.PRIVATE_KEY) {
									String msg = "PKCS1 key format is public key, but object was specified as private";
									debug.trace("kmipserver", CLASS_NAME, methodName,
											"Error: " + msg);
									throw new KLMException("CTGKM1509E");
								}
								length = ( (RSAPublicKey)tempKey ).getModulus().bitLength();
							}
						}
						// The material kept is the provider's re-encoding of the parsed key, not
						// the submitted bytes.
						rawkey = tempKey.getEncoded();
					} catch (Exception e) {
						// A KLMException raised inside the try is rethrown as is. Anything else,
						// such as parse or provider errors, becomes CTGKM1509E.
						if (! (e instanceof KLMException)) {
							String msg = "PKCS1 key material unrecognizable";
							debug.trace("kmipserver", CLASS_NAME, methodName,
									"Error: " + msg);
							e = new KLMException("CTGKM1509E");
						}
						throw (KLMException)e;
					}
					// construct the appropriate secret key object
					o = (type == ObjectType.ObjectTypes.PRIVATE_KEY) ?
							new PrivateSecretKey(rawkey) :
							new PublicSecretKey(rawkey);
				} else {
					// PKCS8 material is only for private keys, and the parsed key must be a
					// PrivateKey. Unlike the PKCS1 branch, the submitted bytes are stored
					// unchanged.
					if (keyFormatType == keyFormatTypes.get("PKCS8")) {
						if (type != ObjectType.ObjectTypes.PRIVATE_KEY) { // error
							String msg = "PKCS8 key material but not private key";
							debug.trace("kmipserver", CLASS_NAME, methodName,
									"Error: " + msg);
							throw new KLMException("CTGKM1509E");
						} else { // validate RawKeyMaterial
							try {
								Key tempKey = deduceKey(rawkey);
								if ( ! (tempKey instanceof PrivateKey) ) {
									String msg = "PKCS8 key material not a PrivateKey";
									debug.trace("kmipserver", CLASS_NAME, methodName,
											"Error: " + msg);
									throw new KLMException("CTGKM1509E");								
								}
								// Length comes from the RSA modulus, else the EC private value S,
								// else the DSA private value X, each measured with
								// BigInteger.bitLength. Any other PrivateKey type makes the last
								// cast throw, which is reported as CTGKM1509E.
								length = (tempKey instanceof RSAPrivateKey) ?
									    ( (RSAPrivateKey)tempKey ).getModulus().bitLength() :
									    	(tempKey instanceof ECPrivateKey) ?
									    	( (ECPrivateKey)tempKey ).getS().bitLength() :
									    	( (DSAPrivateKey)tempKey ).getX().bitLength();
						} catch (Exception e) {
							if (! (e instanceof KLMException)) {
								String msg = "PKCS8 key material unrecognizable";
								debug.trace("kmipserver", CLASS_NAME, methodName,
										"Error: " + msg);
								e = new KLMException("CTGKM1509E");
							}
							throw (KLMException)e;
						}
							o = new PrivateSecretKey(rawkey);
						}
					} else {
						// X509 material is only for public keys and is stored as submitted once
						// the parse succeeds.
						if (keyFormatType == keyFormatTypes.get("X509")) {
							if (type != ObjectType.ObjectTypes.PUBLIC_KEY) { // error
								String msg = "X.509 key material but not public key";
								debug.trace("kmipserver", CLASS_NAME, methodName,
										"Error: " + msg);
								throw new KLMException("CTGKM1509E");
							} else { // validate RawKeyMaterial
								try {
									Key tempKey = deduceKey(rawkey);
									if ( ! (tempKey instanceof PublicKey) ) {
										String msg = "X.509 key material not a PublicKey";
										debug.trace("kmipserver", CLASS_NAME, methodName,
												"Error: " + msg);
										throw new KLMException("CTGKM1509E");								
									}
									// Length is the RSA modulus bit length, else the bit length of
									// the EC point's affine x coordinate, else that of the DSA
									// public value Y. Other PublicKey types fail the cast and end
									// as CTGKM1509E.
									length = ((tempKey instanceof RSAPublicKey) ?
										    ((RSAPublicKey)tempKey).getModulus().bitLength() :
												(tempKey instanceof ECPublicKey) ?
												((ECPublicKey)tempKey).getW().getAffineX().bitLength() :
												((DSAPublicKey)tempKey).getY().bitLength());
								} catch (Exception e) {
									if (! (e instanceof KLMException)) {
										String msg = "X.509 key material unrecognizable";
										debug.trace("kmipserver", CLASS_NAME, methodName,
												"Error: " + msg);
										e = new KLMException("CTGKM1509E");
									}
									throw (KLMException)e;
								}
								o = new PublicSecretKey(rawkey);
							}
							
						} else {
							// RAW, OPAQUE and TRANSPARENT_SYMMETRIC_KEY bytes are not parsed and
							// pass for any object type. The length is eight bits per byte, e.g. 32
							// hex characters give 16 bytes and a length of 128.
							if (keyFormatType == keyFormatTypes.get("RAW")) {
								if (rawkey != null) {
									// validate length
									length = rawkey.length * 8;
								}
								o = new RawSecretKey(rawkey);
							} else {
								// Same length rule as RAW; only the wrapper class differs.
								if (keyFormatType == keyFormatTypes.get("OPAQUE")) {
									if (rawkey != null) {
										// validate length
										length = rawkey.length * 8;
									}
									o = new OpaqueSecretKey(rawkey);
								} else {
									// Same length rule again, wrapped as a TransparentSecretKey.
									if (keyFormatType
											== keyFormatTypes.get("TRANSPARENT_SYMMETRIC_KEY")) {
										if (rawkey != null) {
											// validate length
											length = rawkey.length * 8;
										}
										o = new TransparentSecretKey(rawkey);
									} else {
										// not supported
										debug.trace("kmipserver", CLASS_NAME, methodName,
												"Error:Only Raw or opaque key value type supported");
										// Reached by formats that keyFormatTypes knows but the
										// branches above do not handle, such as EC_PRIVATE_KEY or
										// the transparent asymmetric formats.
										throw new KLMException("CTGKM1507E");
									}
								}
							}
						}
					}
				}
			}

			// A keyLength of 0 or below skips the check. Otherwise the match must be exact, e.g.
			// keyLength 256 with a 16-byte RAW key (length 128) throws CTGKM3444E.
			if (keyLength > 0) {
				if (keyLength != length)
					throw new KLMException("CTGKM3444E", null, HttpServletResponse.SC_BAD_REQUEST);
			}

			KLMKey klmkey = new KLMKey();
			// Each wrapper is cast to java.security.Key; the null left by an unknown format name
			// passes the cast and stays null.
			klmkey.setKeyMaterial((Key)o);
			klmkey.setLength(length);
			return klmkey;

		} else {
			// Reached when keyMaterial or keyFormat is absent from the JSON object.
			throw new KLMException("CTGKM0630E");
		}
	}

	/**
	 * Imports a public key from publicKeyObject, then an X.509 certificate from certObject, and
	 * links the two both ways. The return value lists the public key followed by the certificate.
	 * Only one object of each kind is handled, and both KMT records are named by the aliases found
	 * on the registered objects.
	 */
	@Override
	public ArrayList<KMIPObject> addCertificateKMTObject(
			KLMUserSession userSession, String clientName, String algoType, int keyLength, 
			String prefixName, String certificateCryptoUsageMask, String publicKeyCryptoUsageMask, 
			JSONObject certObject, JSONObject publicKeyObject, 
			JSONObject certAttributeObject, JSONObject pubKeyAttributesObject) throws KLMException {

		final String methodName = "addCertificateKMTObject";
		
		debug.serviceEntry("kmipobjectbrowser", CLASS_NAME,
				methodName);
	
		ArrayList<KMIPObject> kmipObjects = new ArrayList<KMIPObject>();
		
		KLMClient client = new KLMClient();
		client.setName(clientName);
		
		Collection<KLMClient> clients = clientService.searchClient(client);
				
		Iterator<KLMClient> itr = clients.iterator();

		// Only the first client with this name is used; no match leads to CTGKM3408E with 404.
		if(itr.hasNext()) {
			client = itr.next();
			String clientUUID = client.getUuid();
			Collection<KLMClientUser> users = clientService.getUserAssociatedWithClient(clientUUID);
			// Same membership rule as the other add methods: a SecurityOfficer passes, and anyone
			// else must be one of the client's users, compared without regard to case.
			if(!authorizationService.userHasPermission(userSession, KLMPermission.SecurityOfficer)){
				if(users.isEmpty())  {
					throw new KLMException("CTGKM3407E", new Object[]{userSession.getUsername()}, HttpServletResponse.SC_UNAUTHORIZED);
				}
				else {
                   KLMClientUser userId = users.stream().filter
                   (p -> p.getUserID().equalsIgnoreCase(userSession.getUsername())).findAny()
                   .orElse(null);
                   
                   if(userId == null) {
                	   throw new KLMException("CTGKM3407E", new Object[]{userSession.getUsername()}, HttpServletResponse.SC_UNAUTHORIZED);
                   }
              }
	       }
		
			// From here on, KMIP calls carry credentials that name only the client UUID.
			KLMClientUser appUser = new KLMClientUser();
			appUser.setClientUUID(clientUUID);

			userSession.setCreds(appUser);
			
			KMIPObject klmPublicKey = null;
			KMIPObject klmCertificate = null;
			
			if (publicKeyObject != null) {
				
				String keyFormat = (String) publicKeyObject.get(FORMAT);
					
				// Validated as PUBLIC_KEY, so PKCS8 material is rejected with CTGKM1509E while
				// PKCS1, X509 and the byte-only formats pass.
				KLMKey pubKey =  validateKeyMaterial(publicKeyObject, ObjectType.ObjectTypes.PUBLIC_KEY, keyLength, algoType);
				// No name attribute is given, so the alias is assigned during registration and
				// read back for the KMT record.
				ArrayList<Attribute> attributes = createAttributeArray(null, algoType, pubKey.getLength2().getValue().getValue(), publicKeyCryptoUsageMask);
				klmPublicKey = kmipService.register(ObjectType.ObjectTypes.PUBLIC_KEY, null, attributes.toArray(new Attribute[attributes.size()]), pubKey.getKeyMaterial(), keyFormatTypes.get(keyFormat), null, null, userSession);
				
				debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "PublicKey UUID : " + klmPublicKey.getUUID());
				
				// add public key to client
				KMTObject kmtObject = createKeyKMTObjectInstance(klmPublicKey, ((KLMKey)klmPublicKey).getAlias(), 
						KMTObjectTypeEnum.PUBLICKEY.getType());
				// The KMT record reuses the public key's UUID and the alias from the KLMKey
				// returned by register, with type PUBLICKEY in KMT_KEY.
				dataStore.addKMTObject(kmtObject);
				KMTObjectToClientRelation relObj = createObjectToClientRelationObject(clientUUID, kmtObject.getUuid());
				dataStore.addKMTObjectToClientRelation(relObj);
				debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "PublicKey Added in DB");
				
				kmipObjects.add(klmPublicKey);
			}// end of public key object

			if (klmPublicKey != null) {  // certificate expected only if pulic key object is successfully created.
					
				// certObject is read only on this path, after the public key exists.
				String keyFormat = (String) certObject.get(FORMAT);
				String keyMaterial = (String) certObject.get(MATERIAL) ;
				
			    X509Certificate cert;
			    try {
						// The standard X.509 CertificateFactory parses the hex-decoded bytes; a
						// CertificateException is wrapped as a KLMException.
						CertificateFactory cf = CertificateFactory.getInstance("X.509");
						InputStream in = new ByteArrayInputStream(TKLMUtil.hexStringToByteArray(keyMaterial, false));

						 cert = (X509Certificate)cf.generateCertificate(in);
				 } catch (CertificateException e) {
						throw new KLMException(e);
				 } 				 				
				// Certificate attributes carry only the usage mask, because null and 0 omit the
				// algorithm, name and length.
				ArrayList<Attribute> attributes = createAttributeArray(null, null, 0, certificateCryptoUsageMask);
				// The PUBLIC_KEY link is set at registration. The reverse CERTIFICATE link on the
				// public key can only be added once the certificate has a UUID.
				attributes.add(new Link(null,new Link.LinkValue(LinkType.PUBLIC_KEY.toString(), klmPublicKey.getUUID())));
				// The format code comes from certObject's format name, and the parsed
				// X509Certificate is passed as the object value.
				klmCertificate = kmipService.register(ObjectType.ObjectTypes.CERTIFICATE, null, attributes.toArray(new Attribute[attributes.size()]), cert, keyFormatTypes.get(keyFormat), null, null, userSession);		
				debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "Certificate UUID : " + klmCertificate.getUUID());
				
				// The certificate KMT record is named by the alias on the returned KLMCertificate
				// and goes to KMT_CERT.
				KMTObject kmtObject = createCertificateKMTObjectInstance(klmCertificate, ((KLMCertificate)klmCertificate).getAlias());
				dataStore.addKMTObject(kmtObject);
				KMTObjectToClientRelation relObj = createObjectToClientRelationObject(clientUUID, kmtObject.getUuid());
				dataStore.addKMTObjectToClientRelation(relObj);
				debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "Certificate Added in DB");
				
				kmipObjects.add(klmCertificate);
         }
			
			// Adds the reverse link so the public key points at its certificate. It needs both
			// UUIDs, so it must follow both registrations.
			Link certLink = new Link(null, new Link.LinkValue(LinkType.CERTIFICATE.toString(), klmCertificate.getUUID()));
			kmipService.addAttribute(klmPublicKey.getUUID(), certLink,userSession);
			
			// One audit event covers the pair and names the certificate UUID.
			APIUtil.auditResourceMgmtEventSuccess(this, "CLIENT - ADD CERTIFICATE", clientUUID, pr.getFormattedString("CTGKM3527I", new Object[] { klmCertificate.getUUID(), clientUUID }));

		}else {
			throw new KLMException("CTGKM3408E", new Object[] {clientName},HttpServletResponse.SC_NOT_FOUND);
		}
		
		return kmipObjects;
	}

	/**
	 * With publicKeyObject present, imports one private/public key pair and builds a self-signed
	 * certificate from it. Otherwise generates numberOfObjects key pairs through KMIPService, each
	 * with its own self-signed certificate. Every pair uses three aliases: private key, public
	 * key, certificate. The result lists private, public, certificate for an import and public,
	 * private, certificate for each generated pair.
	 */
	@Override
	public ArrayList<KMIPObject> addKeyPairKMTObject(KLMUserSession userSession,
			String clientName, int numberOfObjects, String algoType,int keyLength, 
			String prefixName, String privateKeyCryptoUsageMask, String publicKeyCryptoUsageMask, 
			JSONObject publicKeyObject, JSONObject privateKeyObject,
			JSONObject publicAttributesObject, JSONObject privateAttributesObject) throws KLMException {

		final String methodName = "addKeyPairKMTObject";
		
		debug.serviceEntry("kmipobjectbrowser", CLASS_NAME,
				methodName);
		
		ArrayList<KMIPObject> kmipObjects = new ArrayList<KMIPObject>();
		KLMClient client = new KLMClient();
		client.setName(clientName);
		
		Collection<KLMClient> clients = clientService.searchClient(client);
		
		Iterator<KLMClient> itr = clients.iterator();
		
		// The client lookup and membership rule here match the other add methods.
		if(itr.hasNext()) {
			client = itr.next();
			String clientUUID = client.getUuid();
			
			Collection<KLMClientUser> users = clientService.getUserAssociatedWithClient(clientUUID);
			
			if(!authorizationService.userHasPermission(userSession, KLMPermission.SecurityOfficer)){
				if(users.isEmpty())  {
					throw new KLMException("CTGKM3407E", new Object[]{userSession.getUsername()}, HttpServletResponse.SC_UNAUTHORIZED);
				}
				else {
                   KLMClientUser userId = users.stream().filter
                   (p -> p.getUserID().equalsIgnoreCase(userSession.getUsername())).findAny()
                   .orElse(null);
                   
                   if(userId == null) {
                	   throw new KLMException("CTGKM3407E", new Object[]{userSession.getUsername()}, HttpServletResponse.SC_UNAUTHORIZED);
                   }
                }
			}
			
			// The session is switched to client-only credentials before any key is validated or
			// registered.
			KLMClientUser appUser = new KLMClientUser();
			appUser.setClientUUID(clientUUID);

			userSession.setCreds(appUser);
         
			PkSsCertificate sscert = null;
			// Import path: exactly three aliases are composed, whatever numberOfObjects says.
			if (publicKeyObject != null) {
				
				KLMKey pubKey = null;
				KLMKey privKey = null;
				
				String[] objectNames = null; 
				String objectName = null;
				if (prefixName != null) {
					objectNames = AliasFactory.getInstance().composeAliasesForPrefix(prefixName, 3);
				} else {
					char prefixChar = modulo26[new Random().nextInt(25)];
					StringBuffer sb = new StringBuffer();
					sb.append(prefixChar);
					prefixChar = modulo26[new Random().nextInt(25)];
					sb.append(prefixChar);
					prefixChar = modulo26[new Random().nextInt(25)];
					sb.append(prefixChar);
					prefixName = sb.toString();
					objectNames = AliasFactory.getInstance().composeAliasesForPrefix(prefixName, 3);
				}
			
			// The private key is validated first, so bad private material fails before the public
			// key is examined. Both are checked against the same keyLength.
			privKey = validateKeyMaterial(privateKeyObject, ObjectType.ObjectTypes.PRIVATE_KEY, keyLength, algoType);
											
			pubKey =  validateKeyMaterial(publicKeyObject, ObjectType.ObjectTypes.PUBLIC_KEY, keyLength, algoType);
			
			try {
					// The validated wrappers are parsed again with deduceKey to get provider key
					// objects for signing. If an encoding decodes to the wrong kind of key, the
					// cast throws and the catch below wraps it as a KLMException.
					KeyPair keyPair = new KeyPair((PublicKey)deduceKey(pubKey.getKeyMaterial().getEncoded()) , (PrivateKey)deduceKey(privKey.getKeyMaterial().getEncoded()));
					
					KLMKeyStore keyStore = new KLMKeyStore();
					keyStore.setKeyStoreName("defaultKeyStore");
			
					String cn = null;
					
					// Self-signed certificates are valid for 1095 days starting now. The IBMJCE
					// name is passed as newSsCert's provider argument.
					int validity = 1095;
					String provider = "IBMJCE";
					
					final Config config = Config.getInstance();
					
					/* 
					 * The self signed certificate signature hash is chosen from the
					 * requireSHA2Signatures and autoScaleSignatureHash configuration values.
					 */
					String signatureAlgorithm = null;
					//Determine if we have to use SHA1 or SHA2 signatures
					boolean useSHA2 = true; //default to using sha2-256 signatures
					// Only the string "false" (any case) turns SHA-2 off, and a missing value
					// keeps SHA-2. A value that is not a String makes the cast throw, and the
					// catch below wraps that as a KLMException.
					Object requireSha2 = config.get("requireSHA2Signatures");
					if(requireSha2 != null && ((String)requireSha2).equalsIgnoreCase("false")) {
			    	    //sha2 not required
			    	    useSHA2 = false;
					}
					Object obj = config.get("autoScaleSignatureHash");
					boolean autoScaleSignatureHashSize = false;
					// Auto-scaling is on only for the string "true" in any case.
					if (obj != null && obj instanceof String && "true".equalsIgnoreCase((String) obj)) {
		        		//Auto-scale signature hash size - manages signature hash size relative to key size
						autoScaleSignatureHashSize = true;
					}
		         
					// The digest depends on algoType and keyLength. For EC with auto-scaling, 256
					// gives SHA256withECDSA, 384 gives SHA384withECDSA and 521 gives
					// SHA512withECDSA. DSA and RSA get SHA-256 unless SHA-2 is off, and any
					// algoType other than EC or DSA is treated as RSA.
					if (algoType.equals("EC")) {
		         	//we have an EC key pair
		         	if(useSHA2) {
		         		signatureAlgorithm = "SHA256withECDSA";
		         		if (autoScaleSignatureHashSize && keyLength > 256){
		         			signatureAlgorithm = keyLength > 384 ? "SHA512withECDSA" : "SHA384withECDSA";
		         		}
					} else {
						signatureAlgorithm = "SHA1withECDSA";
					}
		         } else if (algoType.equals("DSA")){
		         	//we have a DSA key - generage the self signed certificate skeleton
		         	if(useSHA2) {
		         		signatureAlgorithm = "SHA256withDSA";
		         	} else {
					signatureAlgorithm = "SHA1withDSA";
					}
		         } else {
		    	  //assume we have an RSA key
		        	 if(useSHA2) {
		        		 signatureAlgorithm = "SHA256withRSA";
					} else {
						signatureAlgorithm = "SHA1withRSA";
					}
		         }
		         
					// The subject CN joins client name, prefix and a random int, which may be
					// negative, e.g. "app1_kqb_-1742395".
					cn = clientName + "_" + prefixName + "_" +  (new Random()).nextInt();
					X500Name subjectName = new X500Name("cn=" + cn);

					// keyLength and algoType are passed to the factory as given, while the signing
					// key pair comes from the imported material.
					sscert = PkSsCertFactory.newSsCert(keyLength, algoType, signatureAlgorithm, subjectName.getRFC2253Name(), validity,
							new Date(), false, null, null, null, provider, keyPair, false, DEFAULT_PROVIDER);
				} catch (Exception e) {
					// Every failure in the block, including casts and config reads, is logged and
					// rethrown as a KLMException wrapping the cause.
					debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, e);
					throw new KLMException(e);
				}

				// Registration starts only after the certificate is built, so a signing failure
				// leaves nothing registered for this call.
				if (pubKey != null && privKey != null && sscert != null) {

					String keyFormat = (String) privateKeyObject.get(FORMAT);
					
					if (objectNames != null) 
						objectName = objectNames[0];
					
					// The private key takes objectNames[0], its derived length and the private
					// usage mask, and its format code comes from privateKeyObject.
					ArrayList<Attribute> attributes = createAttributeArray(objectName, algoType,privKey.getLength2().getValue().getValue(), privateKeyCryptoUsageMask);
					KMIPObject klmPrivateKey = kmipService.register(ObjectType.ObjectTypes.PRIVATE_KEY, null, attributes.toArray(new Attribute[attributes.size()]), privKey.getKeyMaterial(), keyFormatTypes.get(keyFormat), null, null, userSession);
					debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "PrivateKey UUID : " + klmPrivateKey.getUUID());
					
					//Register the private key for the client
					KMTObject kmtObject = createKeyKMTObjectInstance(klmPrivateKey, objectNames[0], KMTObjectTypeEnum.PRIVATEKEY.getType());
					// The private key's KMT record uses the alias composed above, not one read
					// back from register.
					dataStore.addKMTObject(kmtObject);
					KMTObjectToClientRelation relObj = createObjectToClientRelationObject(clientUUID, kmtObject.getUuid());
					dataStore.addKMTObjectToClientRelation(relObj);
					debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "PrivateKey Added in DB");
					kmipObjects.add(klmPrivateKey);

					// The public key takes the second alias and reads its own format name from
					// publicKeyObject.
					objectName = objectNames[1];
					keyFormat = (String) publicKeyObject.get(FORMAT);
					attributes = createAttributeArray(objectName, algoType,pubKey.getLength2().getValue().getValue(), publicKeyCryptoUsageMask);
					KMIPObject klmPublicKey =  kmipService.register(ObjectType.ObjectTypes.PUBLIC_KEY, null, attributes.toArray(new Attribute[attributes.size()]), pubKey.getKeyMaterial(), keyFormatTypes.get(keyFormat), null, null, userSession);			
					debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "PublicKey UUID : " + klmPublicKey.getUUID());
					
					//Register the public key for the client
					kmtObject = createKeyKMTObjectInstance(klmPublicKey, objectName, KMTObjectTypeEnum.PUBLICKEY.getType());
					dataStore.addKMTObject(kmtObject);
					relObj = createObjectToClientRelationObject(clientUUID, kmtObject.getUuid());
					dataStore.addKMTObjectToClientRelation(relObj);
					debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "PublicKey Added in DB");
					kmipObjects.add(klmPublicKey);
					
					// The certificate takes the third alias and carries the public key usage mask
					// plus a PUBLIC_KEY link. Its format is always the X509 code, because the
					// value is the generated certificate.
					objectName = objectNames[2];
					attributes = createAttributeArray(objectName, null, 0, publicKeyCryptoUsageMask);
					attributes.add(new Link(null,new Link.LinkValue(LinkType.PUBLIC_KEY.toString(), klmPublicKey.getUUID())));
					KMIPObject klmCertificate =  kmipService.register(ObjectType.ObjectTypes.CERTIFICATE, null, attributes.toArray(new Attribute[attributes.size()]), sscert.getCertificate(), keyFormatTypes.get("X509"), null, null, userSession);
					debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "Certificate UUID : " + klmCertificate.getUUID());
					// Its KMT record, however, is named by the alias on the registered
					// certificate.
					kmtObject = createCertificateKMTObjectInstance(klmCertificate, ((KLMCertificate)klmCertificate).getAlias());
					dataStore.addKMTObject(kmtObject);
					relObj = createObjectToClientRelationObject(clientUUID, kmtObject.getUuid());
					dataStore.addKMTObjectToClientRelation(relObj);
					debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "Certificate Added in DB");
					kmipObjects.add(klmCertificate);
					// Three links are added after all registrations, because each needs UUIDs that
					// exist only by then: public to private, public to certificate, and private to
					// public.
					Link link = new Link(null, new Link.LinkValue(LinkType.PRIVATE_KEY.toString(), klmPrivateKey.getUUID()));
					kmipService.addAttribute(klmPublicKey.getUUID(), link,userSession);
																		
					link = new Link(null, new Link.LinkValue(LinkType.CERTIFICATE.toString(), klmCertificate.getUUID()));
					kmipService.addAttribute(klmPublicKey.getUUID(), link,userSession);
								
					link = new Link(null,new Link.LinkValue(LinkType.PUBLIC_KEY.toString(), klmPublicKey.getUUID()));
					kmipService.addAttribute(klmPrivateKey.getUUID(), link,userSession);
					// Audited once per imported pair with the public key's UUID.
					APIUtil.auditResourceMgmtEventSuccess(this, "CLIENT - ADD PUBLIC-PRIVATE KEY PAIR", clientUUID, pr.getFormattedString("CTGKM3527I", new Object[] { klmPublicKey.getUUID(), clientUUID }));
				}
			} else {// no key material supplied: generate the key pairs
				String[] objectNames = null;
				
				if (prefixName != null) {
					// Generated path: numberOfObjects * 3 aliases are composed. For example, 2
					// pairs give 6 aliases, used as [0..2] for the first pair and [3..5] for the
					// second.
					objectNames = AliasFactory.getInstance().composeAliasesForPrefix(prefixName, numberOfObjects * 3);
				} else {
					char prefixChar = modulo26[new Random().nextInt(25)];
					StringBuffer sb = new StringBuffer();
					sb.append(prefixChar);
					prefixChar = modulo26[new Random().nextInt(25)];
					sb.append(prefixChar);
					prefixChar = modulo26[new Random().nextInt(25)];
					sb.append(prefixChar);
					prefixName = sb.toString();
					objectNames = AliasFactory.getInstance().composeAliasesForPrefix(prefixName, numberOfObjects * 3);
				}
				
				KLMKey[] keys = null;
				
				DataStoreLocal dataStore = APIUtil.getDataStore();
				
				// From here numberOfObjects counts aliases rather than pairs.
				numberOfObjects = numberOfObjects * 3;
				
				// Within one pass i is bumped twice while taking the key names, and the loop
				// increment adds the third step. Starting from 0, the keys get objectNames[0] and
				// [1], the certificate gets [2], and the next pass starts at 3.
				for(int i = 0; i < numberOfObjects; i++) {
					String privateKeyName = objectNames[i++];
					String publicKeyName = objectNames[i++];
					Name privateKeyNameVal = new Name(new Name.NameValue(Name.NameType.TEXT, privateKeyName));
					Attribute[] privateArrtributeArray = {privateKeyNameVal};
					Name publicKeyNameVal = new Name(new Name.NameValue(Name.NameType.TEXT, publicKeyName));
					Attribute[] publicArrtributeArray = {publicKeyNameVal};
					// The shared attributes carry algorithm, length and the private usage mask;
					// the names travel separately in the private and public attribute arrays.
					ArrayList<Attribute> attributes = createAttributeArray(null, algoType, keyLength, privateKeyCryptoUsageMask);
					keys = kmipService.createKeyPair(null, attributes.toArray(new Attribute[attributes.size()]), null,privateArrtributeArray, null, publicArrtributeArray, null, null, userSession);
					
					KeyPair keyPair = null;
					KLMKey publicKey = null;
					KLMKey privateKey = null;
					
					// The result order of createKeyPair is not assumed: the key whose type is
					// PRIVATE_KEY is taken as private and the other one as public.
					if (keys[0].getType().equals("PRIVATE_KEY")) {
						privateKey = keys[0];
						publicKey = keys[1];
					} else {
						publicKey = keys[0];
						privateKey = keys[1];
					}
					// The public key is listed before the private key here, unlike the import
					// path.
					kmipObjects.add(publicKey);
					kmipObjects.add(privateKey);
					
					try {
							// Generated key material is cast straight to PublicKey and PrivateKey
							// and used without deduceKey.
							keyPair = new KeyPair((PublicKey)publicKey.getKeyMaterial(), (PrivateKey)privateKey.getKeyMaterial());
								
							KLMKeyStore keyStore = new KLMKeyStore();
							keyStore.setKeyStoreName("defaultKeyStore");
									
							String cn = null;
							                                            
							int validity = 1095;
							String provider = "IBMJCE";
								
							final Config config = Config.getInstance();
				
							String signatureAlgorithm = null;
							//Determine if we have to use SHA1 or SHA2 signatures
							boolean useSHA2 = true; //default to using sha2-256 signatures
							// Config is read again for every pair, with the same "false" and
							// "true" rules as the import path.
							Object requireSha2 = config.get("requireSHA2Signatures");
							if(requireSha2 != null && ((String)requireSha2).equalsIgnoreCase("false")) {
							   //sha2 not required
								useSHA2 = false;
							}
							Object obj = config.get("autoScaleSignatureHash");
							boolean autoScaleSignatureHashSize = false;
							if (obj != null && obj instanceof String && "true".equalsIgnoreCase((String) obj)) {
								//Auto-scale signature hash size - manages signature hash size relative to key size
								autoScaleSignatureHashSize = true;
							}
				         
							if (algoType.equals("EC")) {
								//we have an EC key pair
								if(useSHA2) {
					    	     signatureAlgorithm = "SHA256withECDSA";
					    	     if (autoScaleSignatureHashSize && keyLength > 256){
					    	    	signatureAlgorithm = keyLength > 384 ? "SHA512withECDSA" : "SHA384withECDSA";
					    	     }
						        } else {
							        signatureAlgorithm = "SHA1withECDSA";
							    }
							} else if (algoType.equals("DSA")){
								//we have a DSA key - generage the self signed certificate skeleton
								if(useSHA2) {
									signatureAlgorithm = "SHA256withDSA";
								} else {
								    signatureAlgorithm = "SHA1withDSA";
								}
							} else {
								//assume we have an RSA key
								if(useSHA2) {
									signatureAlgorithm = "SHA256withRSA";
								} else {
								    signatureAlgorithm = "SHA1withRSA";
								}
							}
								         
							// Each pair draws a new random int for its CN while sharing the client
							// name and prefix.
							cn = clientName + "_" + prefixName + "_" +  (new Random()).nextInt();
							X500Name subjectName = new X500Name("cn=" + cn);
				         
							sscert = PkSsCertFactory.newSsCert(keyLength, algoType, signatureAlgorithm, subjectName.getRFC2253Name(), validity,
								new Date(), false, null, null, null, provider, keyPair, false, DEFAULT_PROVIDER);
						} catch (Exception e) {
							debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, e);
							throw new KLMException(e);
						}
						
						//Register the private key for the client
						KMTObject kmtObject = createKeyKMTObjectInstance(privateKey, privateKeyName, KMTObjectTypeEnum.PRIVATEKEY.getType());
						// Both keys already exist in KMIP after createKeyPair; only their KMT
						// records and relations are written here, before the certificate is
						// registered.
						dataStore.addKMTObject(kmtObject);
						KMTObjectToClientRelation relObj = createObjectToClientRelationObject(clientUUID, kmtObject.getUuid());
						dataStore.addKMTObjectToClientRelation(relObj);
						
						//Register the public key for the client
						KMTObject kmtObject2 = createKeyKMTObjectInstance(publicKey, publicKeyName, KMTObjectTypeEnum.PUBLICKEY.getType());
						dataStore.addKMTObject(kmtObject2);
						relObj = createObjectToClientRelationObject(clientUUID, kmtObject2.getUuid());
						dataStore.addKMTObjectToClientRelation(relObj);
		                
						debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "keypair Added in DB for Key Count: " + i);
						
						// After the two post-increments, i points at this pair's third alias,
						// which names the certificate.
						String objectName = objectNames[i];
						attributes = createAttributeArray(objectName, null, 0, publicKeyCryptoUsageMask);
						attributes.add(new Link(null,new Link.LinkValue(LinkType.PUBLIC_KEY.toString(), publicKey.getUUID())));
						// Certificate attributes use the public key usage mask and link to the
						// public key, as on the import path.
						KMIPObject klmCertificate =  kmipService.register(ObjectType.ObjectTypes.CERTIFICATE, null, attributes.toArray(new Attribute[attributes.size()]), sscert.getCertificate(), keyFormatTypes.get("X509"), null, null, userSession);
						debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "Certificate UUID : " + klmCertificate.getUUID());
						
						//Register the certificate for the client
						kmtObject = createCertificateKMTObjectInstance(klmCertificate, ((KLMCertificate)klmCertificate).getAlias());
						dataStore.addKMTObject(kmtObject);
						relObj = createObjectToClientRelationObject(clientUUID, kmtObject.getUuid());
						dataStore.addKMTObjectToClientRelation(relObj);
						debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "Certificate Added in DB");
						kmipObjects.add(klmCertificate);
						Link link = new Link(null, new Link.LinkValue(LinkType.CERTIFICATE.toString(), klmCertificate.getUUID()));
						// Only the public key gets a CERTIFICATE link in this method on the
						// generated path; no PRIVATE_KEY or PUBLIC_KEY links are added here.
						kmipService.addAttribute(publicKey.getUUID(), link, userSession);
						// The audit names the public key's KMT UUID.
						APIUtil.auditResourceMgmtEventSuccess(this, "CLIENT - ADD PUBLIC-PRIVATE KEY PAIR", clientUUID, pr.getFormattedString("CTGKM3527I", new Object[] { kmtObject2.getUuid(), clientUUID }));
					}
				
			}
		} else {
			throw new KLMException("CTGKM3408E", new Object[] {clientName},HttpServletResponse.SC_NOT_FOUND);
		}
		debug.serviceExit("kmipobjectbrowser", CLASS_NAME,
				methodName);
		return kmipObjects;
	}
	
	/**
	 * Every caller passes a client UUID as the first argument, and it becomes the relation's
	 * client UUID next to the object UUID.
	 */
	private KMTObjectToClientRelation createObjectToClientRelationObject(String clientName, String uuid) {
		
		KMTObjectToClientRelation relObj = new KMTObjectToClientRelation();
		relObj.setClientUUID(clientName);
		relObj.setKmtObjectUUID(uuid);
		return relObj;
	}

	/**
	 * Builds the optional KMIP attributes in the order algorithm, usage mask, name, length. Each
	 * is added only when supplied: non-null algoType, non-null cryptoUsageMask, non-null name,
	 * keyLength above 0. An unrecognised algorithm name throws InvalidFieldException CTGKM1539E.
	 */
	private ArrayList<Attribute> createAttributeArray(String name, String algoType, int keyLength, String cryptoUsageMask) throws InvalidFieldException {
		
		ArrayList<Attribute> attributeList = new ArrayList<Attribute>();
        int algoTypeVal = -1;
        
        if(algoType != null) {
			// Codes are KMIP Cryptographic Algorithm values: 3DES 2, AES 3, RSA 4, DSA 5 and EC
			// 26. Names match without regard to case.
			if(algoType.equalsIgnoreCase("AES")) {
				algoTypeVal = 3;	
			} else if(algoType.equalsIgnoreCase("3DES")) {
				algoTypeVal = 2;
			} else if(algoType.equalsIgnoreCase("RSA")) {
				algoTypeVal = 4;	
			} else if(algoType.equalsIgnoreCase("EC")) {
				algoTypeVal = 26;
			} else if(algoType.equalsIgnoreCase("DSA")) {
				algoTypeVal = 5;
			} else {
				throw new InvalidFieldException("CTGKM1539E" , new Object[] {algoType});
		    }
        
			Algorithm alogAttr = new Algorithm(new Algorithm.AlgorithmValue(algoTypeVal));
			attributeList.add(alogAttr);
        }
		
		if (cryptoUsageMask != null) {
			// An unrecognised usage string comes back as -1 and is still wrapped in a UsageMask
			// attribute.
			int umVal = calculateCryptoUsageMask(cryptoUsageMask);
	        						
			UsageMask um = new UsageMask(new UsageMask.UsageMaskValue(umVal));
			attributeList.add(um);
		}
		
		if (name != null) {
			Attribute objectName = new Name(new Name.NameValue(Name.NameType.TEXT, name));
			attributeList.add(objectName);
		}
		
		// A length of 0 or below, as the certificate and opaque paths pass, leaves out the Length
		// attribute.
		if (keyLength > 0) {
			Length length = new Length(keyLength);
			attributeList.add(length);
		}
		return attributeList;
	}
	
	/**
	 * Maps a usage name to KMIP Cryptographic Usage Mask bits: Sign 1, Verify 2, Encrypt 4,
	 * Decrypt 8, Wrap 16, Unwrap 32. Combined names add two bits, e.g. Encrypt_Decrypt gives 4 + 8
	 * = 12. Matching ignores case, and any other string returns -1.
	 */
	private int calculateCryptoUsageMask(String cryptoUsageMask) {
		
		int result = -1;
		
		if(cryptoUsageMask.equalsIgnoreCase("Encrypt")) {
			result = 4;
		} else if(cryptoUsageMask.equalsIgnoreCase("Decrypt")) {
			result = 8;
		} else if(cryptoUsageMask.equalsIgnoreCase("Encrypt_Decrypt")) {
			result = 8 + 4;
		} else 	if(cryptoUsageMask.equalsIgnoreCase("Sign")) {
			result = 1;
		} else if(cryptoUsageMask.equalsIgnoreCase("Sign_Verify")) {
			result = 1 + 2;
		} else 	if(cryptoUsageMask.equalsIgnoreCase("Verify")) {
			result = 2;
		} else 	if(cryptoUsageMask.equalsIgnoreCase("Wrap")) {
			result = 16;
		} else 	if(cryptoUsageMask.equalsIgnoreCase("Unwrap")) {
			result = 32;
		} else 	if(cryptoUsageMask.equalsIgnoreCase("Wrap_Unwrap")) {
			result = 32 + 16;
		} 
		return result;
	}

	/**
	 * The KMT record shares the KMIP object's UUID. getKMTObject and deleteKMTObject rely on this,
	 * since they use one objectId for both the relation lookup and the KMIP call. Symmetric keys
	 * go to the KMT_KEY table.
	 */
	private KMTObject createSymmetricKeyKMTObjectInstance(KMIPObject kmipObject, String objectName) {

		KMTObject object = new KMTObject();
		object.setUuid(kmipObject.getUUID());
		object.setType(KMTObjectTypeEnum.SYMMETRICKEY.getType());
		object.setTypeTable("KMT_KEY");
		object.setName(objectName);
		
		return object;
	}
	
	/**
	 * Used for both public and private keys; the caller supplies the KMT type code and the display
	 * name.
	 */
	private KMTObject createKeyKMTObjectInstance(KMIPObject kmipObject, String keyName, int type) {

		KMTObject object = new KMTObject();
		object.setUuid(kmipObject.getUUID());
		object.setType(type);
		object.setTypeTable("KMT_KEY");
		object.setName(keyName);
		return object;
	}


	 /**
	  * Certificates are recorded in KMT_CERT with type CERTIFICATE.
	  */
	 private KMTObject createCertificateKMTObjectInstance(KMIPObject kmipObject , String name) {
		    
		 	KMTObject object = new KMTObject();
			object.setUuid(kmipObject.getUUID());
			object.setType(KMTObjectTypeEnum.CERTIFICATE.getType());
			object.setTypeTable("KMT_CERT");
			object.setName(name);
			return object;
	  }

	/**
	 * Imports one secret data object from keyBlock, or creates numberOfObjects of them, and
	 * returns them in creation order. Attributes carry the name, the usage mask and a positive
	 * keyLength, but never an algorithm.
	 */
	@Override
	public ArrayList<KMIPObject> addSecretDataKMTObject(
			KLMUserSession userSession, String clientName, int numberOfObjects, int keyLength,
			String prefixName, String cryptoUsageMask,JSONObject keyBlock, JSONObject attributesArray)
			throws KLMException {
				
		final String methodName = "addSecretDataKMTObject";
		debug.serviceEntry("kmipobjectbrowser", CLASS_NAME,
				methodName);
		
		ArrayList<KMIPObject> kmipObjects = new ArrayList<KMIPObject>();
		
		DataStoreLocal dataStore = APIUtil.getDataStore();
		
		KLMClient client = new KLMClient();
		client.setName(clientName);
		
		Collection<KLMClient> clients = clientService.searchClient(client);
		
		Iterator<KLMClient> itr = clients.iterator();
		
		if(itr.hasNext()) {
			client = itr.next();
			String clientUUID = client.getUuid();
			
			Collection<KLMClientUser> users = clientService.getUserAssociatedWithClient(clientUUID);
			
			if(!authorizationService.userHasPermission(userSession, KLMPermission.SecurityOfficer)){
				if(users.isEmpty())  {
					throw new KLMException("CTGKM3407E", new Object[]{userSession.getUsername()}, HttpServletResponse.SC_UNAUTHORIZED);
				}
				else {
                   KLMClientUser userId = users.stream().filter
                   (p -> p.getUserID().equalsIgnoreCase(userSession.getUsername())).findAny()
                   .orElse(null);
                   
                   if(userId == null) {
                	   throw new KLMException("CTGKM3407E", new Object[]{userSession.getUsername()}, HttpServletResponse.SC_UNAUTHORIZED);
                   }
                }
			}
			KLMClientUser appUser = new KLMClientUser();
			appUser.setClientUUID(clientUUID);

			userSession.setCreds(appUser);

			// Alias handling matches the symmetric key path: all aliases are composed before any
			// object is created.
			String[] objectNames = null;
			if (prefixName != null) {
				objectNames = AliasFactory.getInstance().composeAliasesForPrefix(prefixName, numberOfObjects);
			} else {
				char prefixChar = modulo26[new Random().nextInt(25)];
				StringBuffer sb = new StringBuffer();
				sb.append(prefixChar);
				prefixChar = modulo26[new Random().nextInt(25)];
				sb.append(prefixChar);
				prefixChar = modulo26[new Random().nextInt(25)];
				sb.append(prefixChar);
				prefixName = sb.toString();
				objectNames = AliasFactory.getInstance().composeAliasesForPrefix(prefixName, numberOfObjects);
			}
			// Import path: the hex material is registered as secret data without format or length
			// validation, and keyLength only becomes the Length attribute.
			if (keyBlock != null) {
				
				String objectName = null;
				KMIPObject klmSecret = null;
				String keyMaterial = null;
				
				keyMaterial = (String) keyBlock.get(MATERIAL);
				 
				objectName = objectNames[0];
				// The name attribute uses objectNames[0], while the KMT record below takes the
				// alias read from the returned SecretData.
				ArrayList<Attribute> attributes = createAttributeArray(objectName, null, keyLength, cryptoUsageMask);
				klmSecret = kmipService.registerSecretData(1, null, attributes.toArray(new Attribute[attributes.size()]), 
						TKLMUtil.hexStringToByteArray(keyMaterial, false), null, userSession);
				
				debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "Secret Data Created UUID : " + klmSecret.getUUID());
				KMTObject kmtObject = createSecretDataKMTObjectInstance(klmSecret, ((SecretData)klmSecret).getAlias());
				
				dataStore.addKMTObject(kmtObject);
				KMTObjectToClientRelation relObj = createObjectToClientRelationObject(clientUUID, kmtObject.getUuid());
				dataStore.addKMTObjectToClientRelation(relObj);
				
				kmipObjects.add(klmSecret);
				APIUtil.auditResourceMgmtEventSuccess(this, "CLIENT - ADD SECRETDATA", clientUUID, pr.getFormattedString("CTGKM3527I", new Object[] { kmtObject.getUuid(), clientUUID }));
				
			} else {
				
				String objectName = null;
				KMIPObject klmSecret = null;
				
				// Generation path: one createSecret call per alias. Objects created earlier stay
				// stored if a later iteration throws.
				for(int i = 0; i < numberOfObjects; i++) {
					objectName = objectNames[i];
					ArrayList<Attribute> attributes = createAttributeArray(objectName, null, keyLength, cryptoUsageMask);
					klmSecret = kmipService.createSecret(null, attributes.toArray(new Attribute[attributes.size()]), null , userSession);
					debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "SecretData Created Number : " + i + "\t UUID : " + klmSecret.getUUID());
					KMTObject kmtObject = createSecretDataKMTObjectInstance(klmSecret,  objectName);
					dataStore.addKMTObject(kmtObject);
					KMTObjectToClientRelation relObj = createObjectToClientRelationObject(clientUUID, kmtObject.getUuid());
					dataStore.addKMTObjectToClientRelation(relObj);
					debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "SecretData Added in DB for Key Count: " + i);
					
					kmipObjects.add(klmSecret);
					
					APIUtil.auditResourceMgmtEventSuccess(this, "CLIENT - ADD SECRETDATA", clientUUID, pr.getFormattedString("CTGKM3527I", new Object[] { kmtObject.getUuid(), clientUUID }));
					
				}
			}
			
			
		} else {
			throw new KLMException("CTGKM3408E", new Object[] {clientName},HttpServletResponse.SC_NOT_FOUND);
		}
		debug.serviceExit("kmipobjectbrowser", CLASS_NAME,
				methodName);
		return kmipObjects;
	}



	/**
	 * Secret data records go to KMT_KMIP_OBJECT_SECRET_DATA with type SECRETDATA.
	 */
	private KMTObject createSecretDataKMTObjectInstance(KMIPObject klmSecret, String objectName) {
			
		KMTObject object = new KMTObject();
		object.setUuid(klmSecret.getUUID());
		object.setType(KMTObjectTypeEnum.SECRETDATA.getType());
		object.setTypeTable("KMT_KMIP_OBJECT_SECRET_DATA");
		object.setName(objectName);
		return object;
	}
	
	/**
	 * Registers at most one opaque object from keyObject's hex material under a single composed
	 * alias. When keyObject is null the client checks still run, but the returned list is empty.
	 */
	@Override
	public ArrayList<KMIPObject> addOpaqueObjectKMTObject(
			KLMUserSession userSession, String clientName, String prefixName,
			JSONObject keyObject, JSONObject attributesObject)
			throws KLMException {
	
		final String methodName = "addSecretDataKMTObject";
		debug.serviceEntry("kmipobjectbrowser", CLASS_NAME,
				methodName);
		
		ArrayList<KMIPObject> kmipObjects = new ArrayList<KMIPObject>();
		
		DataStoreLocal dataStore = APIUtil.getDataStore();
		
		KLMClient client = new KLMClient();
		client.setName(clientName);
		
		Collection<KLMClient> clients = clientService.searchClient(client);
		
		Iterator<KLMClient> itr = clients.iterator();
		
		if(itr.hasNext()) {
			client = itr.next();
			String clientUUID = client.getUuid();
			Collection<KLMClientUser> users = clientService.getUserAssociatedWithClient(clientUUID);
			
			if(!authorizationService.userHasPermission(userSession, KLMPermission.SecurityOfficer)){
				if(users.isEmpty())  {
					throw new KLMException("CTGKM3407E", new Object[]{userSession.getUsername()}, HttpServletResponse.SC_UNAUTHORIZED);
				}
				else {
                   KLMClientUser userId = users.stream().filter
                   (p -> p.getUserID().equalsIgnoreCase(userSession.getUsername())).findAny()
                   .orElse(null);
                   
                   if(userId == null) {
                	   throw new KLMException("CTGKM3407E", new Object[]{userSession.getUsername()}, HttpServletResponse.SC_UNAUTHORIZED);
                   }
                }
			}
			KLMClientUser appUser = new KLMClientUser();
			appUser.setClientUUID(clientUUID);

			userSession.setCreds(appUser);

			String[] objectNames = null;
			if (prefixName != null) {
				// Only one alias is ever needed here.
				objectNames = AliasFactory.getInstance().composeAliasesForPrefix(prefixName, 1);
			} else {
				char prefixChar = modulo26[new Random().nextInt(25)];
				StringBuffer sb = new StringBuffer();
				sb.append(prefixChar);
				prefixChar = modulo26[new Random().nextInt(25)];
				sb.append(prefixChar);
				prefixChar = modulo26[new Random().nextInt(25)];
				sb.append(prefixChar);
				prefixName = sb.toString();
				objectNames = AliasFactory.getInstance().composeAliasesForPrefix(prefixName, 1);				
			}
			if (keyObject != null) {
				
				String objectName = null;
				KMIPObject opaque = null;
				String keyMaterial = null;
				
				keyMaterial = (String) keyObject.get(MATERIAL);
				 
				objectName = objectNames[0];
				// Only the name attribute is set, because null algorithm and mask and a length of
				// 0 drop the rest.
				ArrayList<Attribute> attributes = createAttributeArray(objectName, null, 0, null);
				opaque = kmipService.registerOpaqueObject(1, null, attributes.toArray(new Attribute[attributes.size()]), 
						TKLMUtil.hexStringToByteArray(keyMaterial, false), null, userSession);
				
				debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "Secret Data Created UUID : " + opaque.getUUID());
				KMTObject kmtObject = createOpaqueObjectKMTObjectInstance(opaque, objectName);
				
				dataStore.addKMTObject(kmtObject);
				KMTObjectToClientRelation relObj = createObjectToClientRelationObject(clientUUID, kmtObject.getUuid());
				dataStore.addKMTObjectToClientRelation(relObj);
				
				kmipObjects.add(opaque);
				APIUtil.auditResourceMgmtEventSuccess(this, "CLIENT - ADD OPAQUEDATA", clientUUID, pr.getFormattedString("CTGKM3527I", new Object[] { kmtObject.getUuid(), clientUUID }));
				
			} 
		} else {
			throw new KLMException("CTGKM3408E", new Object[] {clientName},HttpServletResponse.SC_NOT_FOUND);
		}
		
		debug.serviceExit("kmipobjectbrowser", CLASS_NAME,
				methodName);
		
		return kmipObjects;
	}



	/**
	 * Opaque records go to KMT_KMIP_OBJECT_OPAQUE with type OPAQUEOBJECT.
	 */
	private KMTObject createOpaqueObjectKMTObjectInstance(KMIPObject opaque,
			String objectName) {
		
		KMTObject object = new KMTObject();
		object.setUuid(opaque.getUUID());
		object.setType(KMTObjectTypeEnum.OPAQUEOBJECT.getType());
		object.setTypeTable("KMT_KMIP_OBJECT_OPAQUE");
		object.setName(objectName);
		return object;
	}



	/**
	 * Reads one KMIP object by UUID after finding its owning client through the stored relation,
	 * and returns what KMIPService.get returns. No SecurityOfficer or membership test is made
	 * here. The credentials name both the client and the caller's username, and KMIPService
	 * decides access.
	 */
	@Override
	public KMIPObject getKMTObject(KLMUserSession session,
			String objectId) throws KLMException {

		final String methodName = "getKMTObject";
		debug.serviceEntry("kmipobjectbrowser", CLASS_NAME,
				methodName);
		
		// A null client, or one without a name, means the object is not related to any client and
		// yields CTGKM3405E with 404.
		KLMClient client = dataStore.getClientToAnObject(objectId);
		
		if(client != null && client.getName() != null) {
		
			KLMClientUser user = new KLMClientUser();
			user.setClientUUID(client.getUuid());
		    user.setUserID(session.getUsername());
		
		    session.setCreds(user);
		    
		    KMIPObject kmipObject = null;
		
		try {
			
			kmipObject = kmipService.get(objectId, session);
		
		} catch(KLMException e) {
			debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "Error in accesssing object " + e);
			// The message ID is tested with contains, so any ID holding either code becomes
			// CTGKM3407E with 401; every other KLMException propagates unchanged.
			if(e.getMessageID().contains("CTGKM3089E") || e.getMessageID().contains("CTGKM3090E")) {
				
				throw new KLMException("CTGKM3407E", new Object[]{session.getUsername()}, HttpServletResponse.SC_UNAUTHORIZED);   	   
			} else {
				throw e;
			}
		}
		return kmipObject;
	 } else {
			throw new KLMException("CTGKM3405E", new Object[] {objectId},HttpServletResponse.SC_NOT_FOUND);
	 }
	}



	/**
	 * Destroys one KMIP object owned by a client. The client lookup and credential setup are the
	 * same as in getKMTObject, and the outcome is audited against the client UUID.
	 */
	@Override
	public void deleteKMTObject(KLMUserSession userSession, String objectId)
			throws KLMException {
		
		final String methodName = "deleteKMTObject";
		
		debug.serviceEntry("kmipobjectbrowser", CLASS_NAME,
				methodName);
		
        KLMClient client = dataStore.getClientToAnObject(objectId);
		
		if(client != null && client.getName() != null) {
				
			clientService.getUserAssociatedWithClient(client.getUuid());
			KLMClientUser user = new KLMClientUser();
			user.setClientUUID(client.getUuid());
		    user.setUserID(userSession.getUsername());
		
		    userSession.setCreds(user);
		    
		    try {
				
				kmipService.destroy(objectId, userSession);
			
			} catch(KLMException e) {
			
				debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "Error in accesssing object " + e);
				
				// Access denials are rethrown as CTGKM3407E without a failure audit. Other errors
				// are audited as failures with the original message and rethrown.
				if(e.getMessageID().contains("CTGKM3089E") || e.getMessageID().contains("CTGKM3090E")) {
					
					throw new KLMException("CTGKM3407E", new Object[]{userSession.getUsername()}, HttpServletResponse.SC_UNAUTHORIZED);   	   
				} else {
					APIUtil.auditResourceMgmtEventFailure(this, "CLIENT - DELETE OBJECT", client.getUuid(), e.getMessage());
					throw e;
				}
		   }
		    
		  // Success is audited only after destroy returns.
		  APIUtil.auditResourceMgmtEventSuccess(this, "CLIENT - DELETE OBJECT", client.getUuid(), pr.getFormattedString("CTGKM3528I", new Object[] { objectId, client.getUuid() }));
		
		} else {
			// When the relation is missing, the failure audit carries a null client UUID, unless a
			// client without a name was returned.
			APIUtil.auditResourceMgmtEventFailure(this, "CLIENT - DELETE OBJECT", client != null ? client.getUuid() : null, pr.getFormattedString("CTGKM3405E", new Object[] { objectId }));
			throw new KLMException("CTGKM3405E", new Object[] {objectId},HttpServletResponse.SC_NOT_FOUND);
		}
		
		debug.serviceExit("kmipobjectbrowser", CLASS_NAME,
				methodName);
	}

	
	 /**
	  * Guesses the encoding of a DER key from its outer structure. A nested SEQUENCE means X.509
	  * SubjectPublicKeyInfo, and INTEGER 0 followed by a SEQUENCE starting with an OID means
	  * PKCS#8. An INTEGER other than 0 or 1 means a PKCS#1 RSAPublicKey; otherwise the fields are
	  * read as a PKCS#1 RSAPrivateKey. The key is then built with the static provider.
	  */
	 private Key deduceKey(byte[] derStuff) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException {

	        // does it start with 0x30?  If not, fail..
	        KeySpec ks = null;

	        try {
	            DerInputStream dis = new DerInputStream(derStuff);
	            // 0x30 is the DER tag for SEQUENCE. Every supported encoding is wrapped in one, so
	            // any other first byte fails at once.
	            int tag = dis.peekByte();
	            if (tag != 0x30) {
	                throw new InvalidKeySpecException("input is not a DER sequence");
	            }
	            DerValue val = dis.getDerValue();
	            // Peeks at the tag of the first element inside the outer sequence without
	            // consuming it.
	            tag = val.getData().peekByte();

	            switch (tag) {
	            // SubjectPublicKeyInfo begins with an AlgorithmIdentifier SEQUENCE, so the whole
	            // input is handed to X509EncodedKeySpec.
	            case 0x30:
	                // nested sequence: treat as an X.509 encoded public key
	                ks = new X509EncodedKeySpec(derStuff);
	                break;
	            // 0x02 is INTEGER: either a version field of a private key format or the modulus
	            // of a PKCS#1 public key.
	            case 0x02:
	                BigInteger first = val.getData().getBigInteger();
	                // Version 0 or 1 marks a private key structure; any other first integer, such
	                // as a 2048-bit modulus, is taken as a public key.
	                if (BigInteger.ZERO.equals(first) ||
	                		BigInteger.ONE.equals(first)) {
	                    if (BigInteger.ZERO.equals(first)) {
	                        tag = val.getData().peekByte();
	                        if (tag == 0x30) {
	                            val = val.getData().getDerValue();
	                            tag = val.getData().peekByte();
	                            // 0x06 is OBJECT IDENTIFIER. Version 0 followed by an
	                            // AlgorithmIdentifier that starts with an OID is the PKCS#8
	                            // PrivateKeyInfo layout.
	                            if (tag == 0x06) {
	                                // algorithm identifier present: PKCS #8
	                                ks = new PKCS8EncodedKeySpec(derStuff);
	                                break;
	                            }
	                        }
	                    }
	                } else {
	                    // no version number: PKCS #1 public key (modulus, exponent)
	                    BigInteger second = val.getData().getBigInteger();
	                    // The second INTEGER is the public exponent, e.g. 65537.
	                    ks = new RSAPublicKeySpec(first, second);
	                    break;
	                }

	                // did not match pkcs8.  Just treat it as pkcs1.
	                BigInteger modulus;
	                BigInteger publicExponent;
	                BigInteger privateExponent;
	                BigInteger primeP = null;
	                BigInteger primeQ = null;
	                BigInteger primeExponentP = null;
	                BigInteger primeExponentQ = null;
	                BigInteger coefficient = null;

	                boolean canDoCrtPrivate = false;
	                boolean canDoMultiPrime = false;

	                BigInteger[] otherPrimeInfo = new BigInteger[3];

	                // Fields are read in PKCS#1 RSAPrivateKey order: modulus, public exponent,
	                // private exponent, then the two primes, their exponents and the CRT
	                // coefficient.
	                modulus = val.getData().getBigInteger();
	                publicExponent = val.getData().getBigInteger();
	                privateExponent = val.getData().getBigInteger();
	                ArrayList<RSAOtherPrimeInfo> aropi = new ArrayList<RSAOtherPrimeInfo>();

	                try {
	                    // If the CRT fields run out, an IOException ends the reads and
	                    // canDoCrtPrivate stays false.
	                    primeP = val.getData().getBigInteger();
	                    primeQ = val.getData().getBigInteger();
	                    primeExponentP = val.getData().getBigInteger();
	                    primeExponentQ = val.getData().getBigInteger();
	                    coefficient = val.getData().getBigInteger();
	                    canDoCrtPrivate = true;

	                    try {
	                        // A further SEQUENCE after the coefficient holds the otherPrimeInfos
	                        // of a multi-prime key; each entry gives a prime, an exponent and a
	                        // coefficient.
	                        DerValue val2 = val.getData().getDerValue();
	                        // read other prime infos until the data runs out
	                        while (true) {
	                            // The loop ends only when reading the next entry throws
	                            // IOException; entries read before that point are kept.
	                            DerValue opiVal = val2.getData().getDerValue();
	                            // otherPrimeInfo is reused across entries, and each
	                            // RSAOtherPrimeInfo is built from its three values before the next
	                            // read overwrites them.
	                            for (int i = 0; i < otherPrimeInfo.length; i++) {
	                                otherPrimeInfo[i] = opiVal.getData().getBigInteger();
	                            }
	                            aropi.add(new RSAOtherPrimeInfo(otherPrimeInfo[0],
	                                    otherPrimeInfo[1],
	                                    otherPrimeInfo[2]));
	                            canDoMultiPrime = true;
	                        }
	                    } catch (IOException ignored) {
	                    }
	                } catch (IOException ignored) {
	                }

	                // The most complete spec wins: multi-prime CRT first, then two-prime CRT.
	                if (canDoMultiPrime) {
	                    ks = new RSAMultiPrimePrivateCrtKeySpec(modulus,
	                            publicExponent,
	                            privateExponent,
	                            primeP,
	                            primeQ,
	                            primeExponentP,
	                            primeExponentQ,
	                            coefficient,
	                            aropi.toArray(new RSAOtherPrimeInfo[0]));
	                    break;
	                }
	                if (canDoCrtPrivate) {
	                    ks = new RSAPrivateCrtKeySpec(modulus,
	                            publicExponent,
	                            privateExponent,
	                            primeP,
	                            primeQ,
	                            primeExponentP,
	                            primeExponentQ,
	                            coefficient);
	                    break;
	                }
	                ks = new RSAPrivateKeySpec(first, privateExponent);
	                break;
	            default:
	                break;
	            }
	        }
	        catch (IOException ioe) {
	            // Any DER parsing error during the structure inspection becomes
	            // InvalidKeySpecException, with the IOException as its cause.
	            throw new InvalidKeySpecException(ioe.getMessage(), ioe);
	        }

	        Key wrapKey;
	        // Encoded specs do not name their algorithm, so the RSA, EC and DSA factories are
	        // tried in that order. Explicit RSA specs use only the RSA factory.
	        String[] algorithms = (ks instanceof X509EncodedKeySpec || ks instanceof PKCS8EncodedKeySpec) ?
	                new String[] {"RSA", "EC", "DSA"} : new String[] {"RSA"};
	        InvalidKeySpecException lastError = null;
	        for (String algorithm : algorithms) {
	            // NoSuchAlgorithmException or NoSuchProviderException from getInstance propagates
	            // straight out instead of moving on to the next algorithm.
	            KeyFactory kf = KeyFactory.getInstance(algorithm, Crypto.getStaticProviderName());
	            try {
	                // Public spec types go to generatePublic. Everything else, including PKCS8 and
	                // the RSA private specs, goes to generatePrivate.
	                if (ks instanceof X509EncodedKeySpec ||
	                        ks instanceof RSAPublicKeySpec ||
	                        ks instanceof ECPublicKeySpec ||
	                        ks instanceof DHPublicKeySpec ||
	                        ks instanceof DSAPublicKeySpec) {
	                    wrapKey = kf.generatePublic(ks);
	                } else {
	                    wrapKey = kf.generatePrivate(ks);
	                }
	                return wrapKey;
	            } catch (InvalidKeySpecException e) {
	                // A rejection by one factory is remembered and the next algorithm is tried; if
	                // none accepts, the last rejection is thrown.
	                lastError = e;
	            }
	        }
	        throw lastError;
		}
	/**
	 * Lists one page of a client's KMIP objects, optionally filtered by KMT type. The client comes
	 * from clientName, or from the caller's only client mapping when clientName is null. Each
	 * object is fetched through getInternalObject for KMIP_GetAttributeList, and any access denial
	 * aborts the whole listing with CTGKM3407E.
	 */
	@Override
	public ArrayList<KMIPObject> getAllKMTObject(KLMUserSession userSession,
			String clientName, KMTObject kmtTemplate, int objectType, int offset, int count, boolean needCount, CountHolder cntHolder)
			throws KLMException {

		final String methodName = "getAllKMTObject";
		debug.serviceEntry("kmipobjectbrowser", CLASS_NAME,
				methodName);
		
		String clientId = null;
		
		ArrayList<KMIPObject> kmipObjects = new ArrayList<KMIPObject>();
		
		// Without a client name the caller must map to exactly one client: none gives CTGKM3553E
		// with 401, and more than one gives CTGKM3422E with 300 Multiple Choices.
		if(clientName == null) {

				String user = userSession.getUsername();
				Collection<KLMClientUser> clients = dataStore.lookupClientByUser(user);

				if(clients == null || clients.isEmpty()) {
					throw new KLMException("CTGKM3553E", new Object[]{userSession.getUsername()}, HttpServletResponse.SC_UNAUTHORIZED);
				} 

				if(clients != null && clients.size() > 1) {
					throw new KLMException("CTGKM3422E", null, HttpServletResponse.SC_MULTIPLE_CHOICES);
				}

				clientId = clients.iterator().next().getClientUUID();

		 } else {
			 
			 KLMClient client = new KLMClient();
			
			 client.setName(clientName);
		 
			 // This search goes through the data store rather than ClientService, and the first
			 // match supplies the client UUID.
			 Collection<KLMClient> foundClient = dataStore.searchClient(client);
		 
			 if(foundClient == null || foundClient.isEmpty()) {
				 throw new KLMException("CTGKM3408E", new Object[] {clientName}, HttpServletResponse.SC_NOT_FOUND);
			 } 
		 
			 clientId = foundClient.iterator().next().getUuid();
		 }
			
		// A SecurityOfficer keeps the session's existing credentials. Anyone else must be one of
		// the client's users, compared without regard to case, and gets credentials that name the
		// client and themselves.
		if(!authorizationService.userHasPermission(userSession, KLMPermission.SecurityOfficer)){
			Collection<KLMClientUser> users = dataStore.lookupUserByClient(clientId);
			if (users == null || !(users.stream().anyMatch(p -> p.getUserID().equalsIgnoreCase(userSession.getUsername()))))  {
				throw new KLMException("CTGKM3407E", new Object[]{userSession.getUsername()}, HttpServletResponse.SC_UNAUTHORIZED);
			}

			KLMClientUser user = new KLMClientUser();
			user.setClientUUID(clientId);
			user.setUserID(userSession.getUsername());

			userSession.setCreds(user);
		}
		
		// offset, count, needCount and cntHolder go to the data store unchanged, so paging and
		// counting are done there; the result is cast to ArrayList.
		KMTObjectToClient objectsToClient = dataStore.getAllKMTObjectsToAClient(clientId, kmtTemplate, offset, count, needCount, cntHolder);
		ArrayList<KMTObject> kmtObjects = (ArrayList<KMTObject>) objectsToClient.getAllObjectsToAClient();
		 
		 for(KMTObject kmtObject : kmtObjects) {
			 
			 try {
			 
			 // An objectType of -1 or below lists every record; otherwise only matching KMT types
			 // are fetched. Filtering happens after paging, so a page can hold fewer than count
			 // objects.
			 if(objectType > -1) {
			    
				 if(kmtObject.getType() == objectType) {
			    	 
					 KMIPObject kmipObject = kmipService.getInternalObject(kmtObject.getUuid(), userSession, KLMOperation.KMIP_GetAttributeList);
					 kmipObjects.add(kmipObject);
			     }
			 } else {
				 KMIPObject kmipObject = kmipService.getInternalObject(kmtObject.getUuid(), userSession, KLMOperation.KMIP_GetAttributeList);
				 kmipObjects.add(kmipObject);
			 }
			 } catch(KLMException e) {
				 debug.trace("kmipobjectbrowser", CLASS_NAME, methodName, "Error in accesssing object " + e);
				 if(e.getMessageID().contains("CTGKM3089E") || e.getMessageID().contains("CTGKM3090E")) {
						
					throw new KLMException("CTGKM3407E", new Object[]{userSession.getUsername()}, HttpServletResponse.SC_UNAUTHORIZED);   	   
				 } else {
						throw e;
				 }
			 }
		 }

		
		return kmipObjects;
	}
}
