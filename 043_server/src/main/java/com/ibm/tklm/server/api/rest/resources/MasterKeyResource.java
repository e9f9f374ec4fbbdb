package com.ibm.tklm.server.api.rest.resources;

import com.ibm.json.java.OrderedJSONObject;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;
import com.ibm.tklm.common.exception.KLMAuthorizationException;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.EncryptionException;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.kmip.SecretData;
import com.ibm.tklm.server.api.AuthorizationService;
import com.ibm.tklm.server.api.ConfigService;
import com.ibm.tklm.server.api.KLMConfig;
import com.ibm.tklm.server.api.KLMOperation;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.rest.AuthVerificationException;
import com.ibm.tklm.server.api.rest.Util;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.Crypto;
import com.ibm.tklm.server.db.daokmip.KmipEntityInterface;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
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
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("v1/ckms/masterKey")
public class MasterKeyResource extends APIResource {

	private final String CLASS_NAME = this.getClass().getCanonicalName();
	
	private static final ArrayList<String> validRequestParamNames = new ArrayList<String>();
	static {
		validRequestParamNames.add("masterKeySize");
	}
	
	private ConfigService configSvc = ServiceFactory.getConfigService();
	private AuthorizationService authService = ServiceFactory.getAuthorizationService();
	
	private static final String PROP_ENCRYPTION_KEYSIZE = "tklm.encryption.keysize";
	private String STATUS_FILE;
	private static final String KEY_TABLE_ENCRYPT_STATUS = "KEY_TABLE_ENCRYPT_STATUS";
	private static final String CERT_TABLE_ENCRYPT_STATUS = "CERT_TABLE_ENCRYPT_STATUS";
	private static final String SECRETDATA_TABLE_ENCRYPT_STATUS = "SECRETDATA_TABLE_ENCRYPT_STATUS";
	private static final String UPDATE_MASTERKEY_SIZE_CONFIG_STATUS = "UPDATE_MASTERKEY_SIZE_CONFIG_STATUS";
	private static final String COMPLETED_STATUS = "COMPLETED_STATUS";
	private static final String MASTER_KEY_SIZE = "MASTER_KEY_SIZE";
	private static final String DONE = "1";
	private static final String NOT_DONE = "0";
	
	
	public MasterKeyResource(
			@Context HttpHeaders headers,
			@Context ServletContext context,
			@Context HttpServletRequest request) throws KLMException {
		
		super(headers, context, request);
		
		try {
			String filePathSeparator = File.separator;
			// The status file lives at <config location>/config/MasterKeyConfigStatus.properties.
			// If that location cannot be resolved, the resource cannot be constructed.
			STATUS_FILE = TKLMUtil.getConfigLocation() + filePathSeparator + "config" + filePathSeparator + "MasterKeyConfigStatus.properties" ;
		} catch (Exception e) {
			throw new KLMException(e);
		}
	}

	
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public Response createMasterKey(OrderedJSONObject json) {
		
		final String METHOD_NAME = "createMasterKey";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		// verify that the user is authenticated
		try {
				verifyUserAuthentication();
		} catch (AuthVerificationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, "Authentication Failed");
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return e.getResponse();
		}
		
		// verify that the user is authorized
		try {
			// Changing the master key needs Config permission. A refusal is answered with 401.
			authService.checkPermission(userSession, KLMOperation.Config,
					(new KLMConfig()));
		} catch (KLMAuthorizationException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_UNAUTHORIZED,
					Util.errorMessage(e, locale), locale);
		}
		
		int masterKeySize = 0;
		try {
			// check name of parameters in the request
			validateRequestParameterNames(json, validRequestParamNames);
			
			masterKeySize = getParameterIntRequired(json, "masterKeySize");
			
			// Only 128 and 256 are accepted. Any other value gets 400 with the name and value in
			// the message.
			if (masterKeySize != 128 && masterKeySize != 256) {
				throw new KLMException("CTGKM0630E", new Object[] {"masterKeySize", masterKeySize});
				
			}  
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_BAD_REQUEST,
					Util.errorMessage(e, locale), locale);
		}
		
		//Check if 256 bit master key creation is supported by the current java environment
		if ((masterKeySize == 256) && !EncryptionManager.isAES256BitSupported()) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					Util.errorMessage(new KLMException("CTGKM0942E"), locale), locale);
		}
		
		Response response = process(masterKeySize);
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return response;
	}
	
 	/**
 	 * Runs the master-key change as resumable steps, each recorded in the status file. Creating
 	 * the key and updating the keystore run on every call, while the three tables and the size
 	 * config run only while their flag is NOT_DONE.
 	 */
 	private Response process(int masterKeySize) {
		
		final String METHOD_NAME="process";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		//Read Status from previous run. This may be the first time.
		Properties status = new Properties();
		try {
			status = readStatus();
			
			//check if previous run is completed and if masterKeySize was different
			int prevKeySize = Integer.valueOf(status.getProperty(MASTER_KEY_SIZE,String.valueOf(masterKeySize))).intValue();
			if (prevKeySize != 0) {
				// A run that stopped part-way must be finished with the size it started with,
				// because some tables may already hold data under the new key of that size. A
				// different size is refused until COMPLETED_STATUS is DONE.
				if (masterKeySize != prevKeySize && (!DONE.equals(status.getProperty(COMPLETED_STATUS)))) {
					debug.trace("server", CLASS_NAME, METHOD_NAME, "Previous run not completed. Must use the same master key size - " + prevKeySize);
					debug.exit("server", CLASS_NAME, METHOD_NAME);
					return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
							Util.errorMessage(new KLMException("CTGKM6060E", new Object[] {prevKeySize}), locale), locale);
				}
			}
			// A finished run resets every step flag to NOT_DONE and the size to 0, so a new size
			// change redoes every table.
			if (DONE.equals(status.getProperty(COMPLETED_STATUS))) {
				//reset the status for each key size change since we will set status to done at the end.
				status = setInitialStatus();
			}
			
			status.setProperty(MASTER_KEY_SIZE, String.valueOf(masterKeySize));
			// The size is saved before any step runs, so a failure at any later point still
			// records which size the unfinished run used.
			writeStatus(status);
		} catch (KLMException e) {
			return errorResponse(e, "Unable to read/initialize status:" + e.getMessage(), "CTGKM6061E", METHOD_NAME);
		}
		
		//Create new master key
		try {
			createKey(masterKeySize);
		} catch (KLMException e) {
			return errorResponse(e, "Error creating Master Key:" + e.getMessage(), "CTGKM6063E", METHOD_NAME);
		}
		
		//Encrypt Key Table Data with new Master Key
		if (NOT_DONE.equals(status.getProperty(KEY_TABLE_ENCRYPT_STATUS))) {
			try {
				encryptKeyTableData();
				//if the above completes without exceptions, we can set encrypt status as done
				status.setProperty(KEY_TABLE_ENCRYPT_STATUS, DONE);
				// The flag is written right after each table completes. A later failure then
				// resumes past this table instead of re-encrypting it.
				writeStatus(status);
			} catch (KLMException e) {
				return errorResponse(e, "Error when encrypting key DB Table data with new MasterKey:" + e.getMessage(), "CTGKM6064E", METHOD_NAME);
			}
		}
		
		//Encrypt Cert Table Data with new Master Key
		if (NOT_DONE.equals(status.getProperty(CERT_TABLE_ENCRYPT_STATUS))) {
			try {
				encryptCertificateTableData();
				//if the above completes without exceptions, we can set encrypt status as done
				status.setProperty(CERT_TABLE_ENCRYPT_STATUS, DONE);
				writeStatus(status);
			} catch (KLMException e) {
				return errorResponse(e, "Error when encrypting certificate DB Table data with new MasterKey:" + e.getMessage(), "CTGKM6065E", METHOD_NAME);
			}
		}
		
		//Encrypt SecretData Table Data with new Master Key
		if (NOT_DONE.equals(status.getProperty(SECRETDATA_TABLE_ENCRYPT_STATUS))) {
			try {
				encryptSecretDataTableData();
				//if the above completes without exceptions, we can set encrypt status as done
				status.setProperty(SECRETDATA_TABLE_ENCRYPT_STATUS, DONE);
				writeStatus(status);
			} catch (KLMException e) {
				return errorResponse(e, "Error when encrypting SecretData DB Table data with new MasterKey:" + e.getMessage(), "CTGKM6066E", METHOD_NAME);
			}
		}
		
		//Update/Overwrite encryption key size config to new masterKey size 
		if (NOT_DONE.equals(status.getProperty(UPDATE_MASTERKEY_SIZE_CONFIG_STATUS))) {
			try {
				updateMasterKeySizeConfiguration(masterKeySize);
				status.setProperty(UPDATE_MASTERKEY_SIZE_CONFIG_STATUS, DONE);
				writeStatus(status);
			} catch (KLMException e) {
				return errorResponse(e, "Error when updating MasterKey size configuration:" + e.getMessage(), "CTGKM6067E", METHOD_NAME);
			}
		}
		
		//Update/Overwrite the sklm keyStore for its certificate and others.  
		try {
			// This step has no status flag, so it runs on every call, including resumed ones. The
			// same holds for createKey above.
			updateSKLMKeyStore();
		} catch (KLMException e) {
			return errorResponse(e, "Error when updating SKLM KeyStore with the new MasterKey:" + e.getMessage(), "CTGKM6068E", METHOD_NAME);
		}
		
		//If we reach this point without exceptions, we can save the final status
		//and return success message
		try {
			status.setProperty(MASTER_KEY_SIZE, String.valueOf(masterKeySize));
			status.setProperty(COMPLETED_STATUS, DONE);
			writeStatus(status);
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			// continue
		}
		
		OrderedJSONObject json = new OrderedJSONObject();
		json.put(this.resource.getString("CTGKM6010I"), this.resource.getString("CTGKM6026I"));
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return Util.successResponse(json, locale);
	}
	
	/*
	 * use new key size KeySize in bits (such as 128, 256, and so on)
	 */
	private void createKey(int keySize) throws KLMException {
		
		final String METHOD_NAME = "createKey";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		try {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			EncryptionManager.getInstance().createNewMasterKey(keySize);
		} catch (Exception e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			throw new KLMException(e);
		}
	}
	
	private void encryptKeyTableData() throws KLMException {
		
		final String METHOD_NAME = "encryptKeyTableData";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		//Get Key uuids with key material from each Key record
		Map<String, byte[]> keys = APIUtil.getDataStore().getAllKeysWithKeyMaterial();
		
		Set<String> uuids = keys.keySet();
		for (String uuid : uuids) {
			byte[] encDataWithOldMasterKey = keys.get(uuid);
			byte[] encoded = null; //will contain decrypted key material 
			byte[] encData = null; //to store the data to be saved in DB
			
			try {
				byte[] decDataWithOldMasterKey = EncryptionManager.getInstance().decrypt(encDataWithOldMasterKey);
				
				KLMKey queryKey = new KLMKey();
				queryKey.setUUID(uuid);
				
				ArrayList<KLMKey> keyMeta = (ArrayList<KLMKey>) APIUtil.getDataStore().searchKeysMeta(queryKey);
				// This assumes exactly one metadata row per UUID. An empty result throws
				// IndexOutOfBoundsException, which is not caught here.
				KLMKey key = keyMeta.get(0);
				// The decrypted bytes are rebuilt into a Key and re-encoded. What gets stored is
				// the Key's getEncoded form, not the bytes as they were held before.
				encoded = getKeyFromEncodedBytes(key.getType(), key.getAlgorithm(), decDataWithOldMasterKey).getEncoded();
				// Drops the plaintext reference once it has been re-encoded.
				decDataWithOldMasterKey = null;
			} catch (EncryptionException e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, "Key with " + uuid + 
					" - unable to decrypt with old master key." + "Attempt to decrypt with new master key...");
			
				//In case of EncryptionException, assuming the encrypted data in DB is already 
				// encrypted with New Master Key, so let's use New master key to decrypt and compare.
				//If unable to decrypt with New Master Key, error out, signifying problem with encrypted
				//value in database, modification of master key values by user, etc. 
				//The record should be unencryptable in that case since its not the old or the 
				//new master key.
				try {
					EncryptionManager.getInstance().decryptWithNewMasterKey(encDataWithOldMasterKey);
				} catch (Exception ex) {
					debug.exit("server", CLASS_NAME, METHOD_NAME);
					throw new KLMException(ex);
				}
				debug.trace("server", CLASS_NAME, METHOD_NAME, "Key with UUID - " + uuid + " already " 
						+ "encrypted with new Master Key...");
				continue;
			}
			
			//Now we got decData we can encrypt with new master key.
			try {
				encData = EncryptionManager.getInstance().encryptWithNewMasterKey(encoded);
			} catch (Exception e) {
				throw new KLMException(e);
			}
			
			//Save encData from above into database for the apprpriate Key uuid, post encryption with new Master Key
			KLMKey queryKey = new KLMKey();
			queryKey.setUUID(uuid);
			
			// Metadata is looked up again to pass the key's current version to the update.
			ArrayList<KLMKey> keyMeta = (ArrayList<KLMKey>) APIUtil.getDataStore().searchKeysMeta(queryKey);
			KLMKey key = keyMeta.get(0);
			
			APIUtil.getDataStore().updateKeyMaterial(uuid, encData, key.getVersion());
		}
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return;
	}
	
	private void encryptCertificateTableData() throws KLMException {
		
		final String METHOD_NAME = "encryptCertificateTableData";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		//Get Certificate uuids with certificate material from each Certificate record 
		
		Map<String, byte[]> certs = APIUtil.getDataStore().getAllCertsWithCertMaterial();
		
		Set<String> uuids = certs.keySet();
		for (String uuid : uuids) {
			byte[] encDataWithOldMasterKey = certs.get(uuid);
			byte[] encoded = null; //will contain decrypted cert material 
			byte[] encData = null; //to store the data to be saved in DB
			
			try {
				byte[] decDataWithOldMasterKey = EncryptionManager.getInstance().decrypt(encDataWithOldMasterKey);
				
				try {
					// The plaintext must parse as an X.509 certificate before it is rewritten. A
					// parse failure becomes a KLMException for this row.
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					InputStream in = new ByteArrayInputStream(decDataWithOldMasterKey);
					X509Certificate cert = (X509Certificate)cf.generateCertificate(in);
					encoded = cert.getEncoded();
				} catch (CertificateException e) {
					throw new KLMException(e);
				}
				decDataWithOldMasterKey = null;
			} catch (EncryptionException e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, "Certificate " + " with " + uuid + 
					" - unable to decrypt with old master key." + "Attempt to decrypt with new master key...");
			
				//In case of EncryptionException, assuming the encrypted data in DB is already 
				//encrypted with New Master Key, so let's use New master key to decrypt and compare.
				//If unable to decrypt with New Master Key, error out
				try {
					EncryptionManager.getInstance().decryptWithNewMasterKey(encDataWithOldMasterKey);
				} catch (Exception ex) {
					debug.exit("server", CLASS_NAME, METHOD_NAME);
					throw new KLMException(ex);
				}
				debug.trace("server", CLASS_NAME, METHOD_NAME, "Certificate " + " with UUID - " + uuid + " already "
						+ "encrypted with new Master Key ...");
				continue;
			}
			
			//Now we got decData we can encrypt with new master key.
			try {
				encData = EncryptionManager.getInstance().encryptWithNewMasterKey(encoded);
			} catch (Exception e) {
				throw new KLMException(e);
			}
			
			//Save encData from above into database for the apprpriate Certificate uuid, post encryption with new Master Key
			
			KLMCertificate queryCert = new KLMCertificate();
			queryCert.setUUID(uuid);
			
			ArrayList<KLMCertificate> certMeta = (ArrayList<KLMCertificate>) APIUtil.getDataStore().searchCertificatesMeta(queryCert);
			KLMCertificate cert = certMeta.get(0);
			
			APIUtil.getDataStore().updateCertificateMaterial(uuid, encData, cert.getVersion());
		}
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return;
	}
	
	private void encryptSecretDataTableData() throws KLMException {
		
		final String METHOD_NAME = "encryptSecretDataTableData";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		// Secret data is held as Strings, so each value is converted to and from UTF-8 bytes
		// around the byte-based encrypt calls.
		Map<String, String> secretData = APIUtil.getKMIPDataStore().getAllSecretDataWithSecret();
		
		Set<String> uuids = secretData.keySet();
		for(String uuid : uuids) {
			String encDataWithOldMasterKey = secretData.get(uuid);
			String dataWithOldMasterKey = null;
			String encData = null;
			try {
				dataWithOldMasterKey = EncryptionManager.getInstance().decrypt(encDataWithOldMasterKey);
			} catch (EncryptionException e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, "SecretData" + " with UUID:" + uuid + 
						" - unable to decrypt with old master key." + "Attempt to decrypt with new master key...");
			
				//In case of EncryptionException, assuming the encrypted data in DB is already 
				//encrypted with New Master Key, so let's use New master key to decrypt and compare.
				//If unable to decrypt with New Master Key, error out
				try {
					// The new-key check takes the UTF-8 bytes of the stored string, while the
					// old-key decrypt above takes the String itself.
					EncryptionManager.getInstance().decryptWithNewMasterKey(encDataWithOldMasterKey.getBytes("UTF-8"));
				} catch (Exception ex) {
					debug.exit("server", CLASS_NAME, METHOD_NAME);
					throw new KLMException(e);
				}
				debug.trace("server", CLASS_NAME, METHOD_NAME, "SecretData" + " with UUID:" + uuid + " already "
						+ "encrypted with new Master Key...");	
				continue;
			}
		
			//Now we got decData we can encrypt with new master key.
			try {
				encData = new String(EncryptionManager.getInstance().encryptWithNewMasterKey(dataWithOldMasterKey.getBytes("UTF-8")), "UTF-8");
			} catch(Exception e) {
				throw new KLMException(e);
			}
			
			//Save encData from above into database for the apprpriate SecretData uuid, post encryption with new Master Key
			SecretData queryObject = new SecretData();
			queryObject.setUUID(uuid);
			SecretData object = APIUtil.getKMIPDataStore().getSecretData(uuid, KmipEntityInterface.LOOKUP_TYPE.UUID.name());
			APIUtil.getKMIPDataStore().updateSecret(uuid, encData, object.getVersion());
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return;
	}
	private void updateMasterKeySizeConfiguration(int keySize) throws KLMException {
		
		final String METHOD_NAME = "updateMasterKeySizeConfiguration";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		try {
			configSvc.updateConfig(userSession, PROP_ENCRYPTION_KEYSIZE, 
					String.valueOf(keySize), null);
		} catch (KLMException e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			throw e;
		}
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
	}
	
	//Private method that will update/overwrite the sklm keyStore with new Master Key
	private void updateSKLMKeyStore() throws KLMException {
		final String METHOD_NAME = "updateSKLMKeyStore";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		try {
			EncryptionManager.getInstance().updateKeyStoreAndCiphersWithNewMasterKey();
		} catch (Exception e) {
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			throw new KLMException(e);
		}
		debug.exit("server", CLASS_NAME, METHOD_NAME);
	}
	
	//Private method to read Master Key Config Status from its properties file. This file 
	//resides in the config folder.
	private Properties readStatus() throws KLMException {
		
		final String METHOD_NAME = "readStatus";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		File f = new File(STATUS_FILE); 
		// A missing status file is created and seeded with the initial status. A first run
		// therefore starts with every step NOT_DONE and size 0.
		if (!f.isFile()) {
			try {
				f.createNewFile();
				writeStatus(setInitialStatus());
			} catch (Exception e) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
				debug.exit("server", CLASS_NAME, METHOD_NAME);
				throw new KLMException(e);
			} 
		} 
		
		Properties status = new Properties();
		try {
			FileInputStream propFile = new FileInputStream(f);
			status.load(propFile);
			propFile.close();
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			throw new KLMException(e);
		}
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return status;
	}
	
	//Private Method to write Master Key Config Status to its properties file. This file 
	//resides in the config folder.
	private void writeStatus(Properties status) throws KLMException {
		
		final String METHOD_NAME = "writeStatus(status)";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		File f = new File(STATUS_FILE); 
	
		try {
			// This rewrites the whole file, so only the properties in status survive.
			FileOutputStream propFile = new FileOutputStream(f);
			status.store(propFile, "Modified on: " + (new Date()).toString() + ". SKLM APPLICAITON GENERATED FILE: DO NOT UPDATE CONTENTS OF THIS FILE/DO NOT DELETE THIS FILE");
			propFile.close();
		} catch (Exception e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME, e.getMessage());
			debug.exit("server", CLASS_NAME, METHOD_NAME);
			throw new KLMException(e);
		}
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * All step flags start at NOT_DONE and the size at "0". The "0" marks no earlier run, so the
	 * size-mismatch check is skipped.
	 */
	private Properties setInitialStatus() {
		final String METHOD_NAME="setInitialStatus";
		debug.entry("server", CLASS_NAME, METHOD_NAME);
		
		Properties status = new Properties();
		status.setProperty(KEY_TABLE_ENCRYPT_STATUS, NOT_DONE);
		status.setProperty(CERT_TABLE_ENCRYPT_STATUS, NOT_DONE);
		status.setProperty(SECRETDATA_TABLE_ENCRYPT_STATUS,NOT_DONE);
		status.setProperty(UPDATE_MASTERKEY_SIZE_CONFIG_STATUS, NOT_DONE);
		status.setProperty(MASTER_KEY_SIZE, "0");
		status.setProperty(COMPLETED_STATUS, NOT_DONE);
		
		debug.exit("server", CLASS_NAME, METHOD_NAME);
		return status;
	}
	
	/**
	 * Every step failure is answered with 500. The step's message id carries the cause's text.
	 */
	private Response errorResponse(Exception e, String msg, String errFriendlyMessage, String methodName) {
		debug.trace("server", CLASS_NAME, methodName, msg);
		debug.exit("server", CLASS_NAME, methodName);
		return Util.errorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
				Util.errorMessage(new KLMException(errFriendlyMessage, new Object[] {e.getMessage()}), locale), locale);
	}
	/**
	 * The type is matched case-insensitively by substring, and SYMMETRIC is tested first. This
	 * returns null when the type contains none of SYMMETRIC, PUBLIC or PRIVATE and the algorithm
	 * is not RSA.
	 */
	private Key getKeyFromEncodedBytes(String type, String algorithm, byte[] keyBytes) throws KLMException {
		
		final String METHOD_NAME = "getKeyFromEncodedBytes";
		debug.entry("klmstoreapi",
					CLASS_NAME,
					METHOD_NAME);
		
		Key key = null;
		
//		INSTANTIATE KEY FROM ENCODED BASED ON ALGORITHM
		try {
			
			//first handle symmetric since the algorithm doesn't matter
			if (type.toUpperCase().contains("SYMMETRIC")) {
				key = new SecretKeySpec(keyBytes, algorithm);
				
			} else if ("RSA".equals(algorithm)) {
				key = deduceKey(keyBytes);
				
			} else {			//from here only EC, EC/ECDSA, DH, and DSA key material are left
								//these can be rebuilt only if algo in factory is the same as used in create
				
				String factoryAlgo = new String(algorithm);
				
				// The KeyFactory is looked up by the name EC, so stored ECDSA keys are rebuilt
				// through the EC factory.
				if ("ECDSA".equals(algorithm)) {
					factoryAlgo = new String("EC");
				}
				
				// Public material must be an X.509 SubjectPublicKeyInfo and private material
				// PKCS#8. RSA alone also accepts PKCS#1, through deduceKey.
				if (type.toUpperCase().contains("PUBLIC")) {
					key = KeyFactory.getInstance(factoryAlgo).generatePublic(new X509EncodedKeySpec(keyBytes));
				} else if (type.toUpperCase().contains("PRIVATE")) {
					key = KeyFactory.getInstance(factoryAlgo).generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
				}
			}
		} 
		catch (InvalidKeySpecException e) {
			debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, e);
			throw new KLMException(e);
		} catch (NoSuchAlgorithmException e) {
			debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, e);
			throw new KLMException(e);
		} catch (NoSuchProviderException e) {
			debug.trace("klmstoreapi", CLASS_NAME, METHOD_NAME, e);
			throw new KLMException(e);
		}
		
		debug.exit("klmstoreapi", CLASS_NAME, METHOD_NAME);
		return key;
	}
	
	private Key deduceKey(byte[] keyBytes)
			throws InvalidKeySpecException, NoSuchAlgorithmException,
			NoSuchProviderException {
		Key returnKey = null;
		// The parser supports both PKCS#1 and PKCS#8 standards.
		KeySpec keySpec = null;
			try {
				// Guess the format of the key data.
				DerInputStream in = new DerInputStream(keyBytes);
	
				// 0x30 is the DER SEQUENCE tag. Every accepted RSA encoding (PKCS#1, PKCS#8,
				// X.509) starts with one.
				if (in.peekByte() != 0x30) {
					throw new InvalidKeySpecException("input is not a DER "
							+ "sequence");
				}
	
				DerValue mainSeq = in.getDerValue();
	
				// The tag of the first element inside the outer sequence picks the format. INTEGER
				// (0x02) means PKCS#1 public, PKCS#1 private or PKCS#8. SEQUENCE (0x30) means an
				// X.509 SubjectPublicKeyInfo, whose first element is the AlgorithmIdentifier.
				switch (mainSeq.getData().peekByte()) {
				case 0x02:
					// This should be an ASN.1 INTEGER value that should be 0 or 1
					// for PKCS#1 RSA keys...
					// Check if the modulus is 0..
					BigInteger modulus = mainSeq.getData().getBigInteger();
					// A version field is only ever 0 or 1. Any other first INTEGER, such as a
					// 2048-bit modulus, is taken as the modulus of an RSAPublicKey sequence
					// {modulus, publicExponent}.
					if (!(BigInteger.ZERO).equals(modulus) &&
							!(BigInteger.ONE).equals(modulus)) {
						// RSAPublicKeySpec (modulus, publicExponent)
						BigInteger publicExponent = mainSeq.getData().getBigInteger();
						keySpec = new RSAPublicKeySpec(modulus, publicExponent);
						break;
					}
					// Version 0 followed by a SEQUENCE that starts with an OID (0x06) is a PKCS#8
					// PrivateKeyInfo. In that case the original bytes are handed to the factory
					// unchanged.
					if (BigInteger.ZERO.equals(modulus)
							&& mainSeq.getData().peekByte() == 0x30) {
						mainSeq = mainSeq.getData().getDerValue();
	
						if (mainSeq.getData().peekByte() == 0x06) {
							// The data is likely to be in PKCS#8 format and the
							// algorithm OID describes the declared key type.
	
							// The KeySpec can be readily recovered.
							keySpec = new PKCS8EncodedKeySpec(keyBytes);
							break;
						}
					}
					// Handle RSA private keys.

					// class RSAPrivateKeySpec
					//    BigInteger modulus,
					//    BigInteger privateExponent

					// class RSAPrivateCrtKeySpec
					//    BigInteger modulus,
					//    BigInteger publicExponent
					//    BigInteger privateExponent
					//    BigInteger primeP
					//    BigInteger primeQ
					//    BigInteger primeExponentP
					//    BigInteger primeExponentQ
					//    BigInteger crtCoeffic

					// class RSAMultiPrimePrivateCrtKeySpec
					//    BigInteger modulus,
					//    BigInteger publicExponent
					//    BigInteger privateExponent
					//    BigInteger primeP
					//    BigInteger primeQ
					//    BigInteger primeExponentP
					//    BigInteger primeExponentQ
					//    BigInteger crtCoefficient
					//    RSAOtherPrimeInfo[] otherPrimeInfo

					BigInteger keyModulus = null;
					BigInteger publicExponent = null;
					BigInteger privateExponent = null;
					boolean isCrt = false;
					boolean isMultiPrimes = false;
					BigInteger primeP = null;
					BigInteger primeQ = null;
					BigInteger primeExponentP = null;
					BigInteger primeExponentQ = null;
					BigInteger crtCoeffic = null;
					ArrayList<RSAOtherPrimeInfo> otherPrimeInfos = new ArrayList<>();
					BigInteger[] otherPrimeValues = new BigInteger[3];

					// After the version, a PKCS#1 RSAPrivateKey holds modulus, publicExponent and
					// privateExponent, then the five CRT values. Version 1 can add a sequence of
					// other-prime entries.
					keyModulus = mainSeq.getData().getBigInteger();
					publicExponent = mainSeq.getData().getBigInteger();
					privateExponent = mainSeq.getData().getBigInteger();

					// If the data ends before all five CRT values are read, the IOException leaves
					// isCrt false, and only a plain private key spec is built.
					try {
						primeP = mainSeq.getData().getBigInteger();
						primeQ = mainSeq.getData().getBigInteger();
						primeExponentP = mainSeq.getData().getBigInteger();
						primeExponentQ = mainSeq.getData().getBigInteger();
						crtCoeffic = mainSeq.getData().getBigInteger();
						isCrt = true;
	
						try {
							DerValue next = mainSeq.getData().getDerValue();
							// This loop has no exit test. It ends only when a read throws
							// IOException, and the catch below treats that as the end of the
							// other-prime entries.
							while (true) {
								for (int i = 0; i < otherPrimeValues.length; i++) {
									otherPrimeValues[i] = next.getData().getBigInteger();
								}
								otherPrimeInfos.add(new RSAOtherPrimeInfo(otherPrimeValues[0],
										otherPrimeValues[1], otherPrimeValues[2]));
								isMultiPrimes = true;									
							}
						} catch (IOException e) {
							// No other prime info
						}
					} catch (IOException e) {
						// No CRT parameters
					}
					if (isMultiPrimes) {
						// It is RSAMultiPrimePrivateCrtKey.
						keySpec = new RSAMultiPrimePrivateCrtKeySpec(keyModulus,
								publicExponent, privateExponent, primeP, primeQ,
								primeExponentP, primeExponentQ, crtCoeffic, otherPrimeInfos.toArray(
										new RSAOtherPrimeInfo[0]));
					} else if (isCrt) {
						// It is RSAPrivateCrtKey.
						keySpec = new RSAPrivateCrtKeySpec(keyModulus,
								publicExponent, privateExponent, primeP, primeQ,
								primeExponentP, primeExponentQ, crtCoeffic);
					} else {
						// It is RSAPrivateKey.
						keySpec = new RSAPrivateKeySpec(modulus, privateExponent);
					}
					break;
	
				case 0x30:
					// This is a public key in X.509 format, a SubjectPublicKeyInfo
					// sequence
					keySpec = new X509EncodedKeySpec(keyBytes);
					break;
	
				// Unknown tags leave keySpec null, which then falls through to generatePrivate.
				default:
					// unknown key type
					break;
				}	
				
			} catch (IOException er) {
				// DER parse errors surface as InvalidKeySpecException, which
				// getKeyFromEncodedBytes wraps in a KLMException.
				throw new InvalidKeySpecException(er.getMessage(), er);
			}
			
			// The RSA factory comes from the provider named by Crypto.
			KeyFactory kf = KeyFactory.getInstance("RSA", Crypto.getStaticProviderName());
			
			//Public key specs build a public key, anything else a private key
			if (keySpec instanceof X509EncodedKeySpec ||
					keySpec instanceof RSAPublicKeySpec || keySpec instanceof ECPublicKeySpec ||
					keySpec instanceof DHPublicKeySpec || keySpec instanceof DSAPublicKeySpec) {
				returnKey = kf.generatePublic(keySpec);
			} else {
				returnKey = kf.generatePrivate(keySpec);
			}

		return returnKey;
	}

}
