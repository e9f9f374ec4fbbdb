/*
 * Turns string-based management calls into certificate, key, device and client service calls,
 * always passing a null user session. The constructor fetches the four services from
 * ServiceFactory once, and every method reuses them. Counts and validity periods arrive as strings
 * and are parsed with Integer.valueOf, and a NumberFormatException becomes a KLMException. A
 * certificate request flows through createOutputFile, which resolves the path and pre-creates the
 * file, and then writeBase64File, which checks the data folder and writes the armored text.
 * importCertificate may also register a P2P device, or call createClientandDeviceGroup for the SSL
 * client device type.
 */
package com.ibm.tklm.server.api.mbean.helper;

import com.ibm.misc.BASE64Encoder;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClient;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMDevice;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KeyGroupGenStatus;
import com.ibm.tklm.common.vobjects.KeyOpStatus;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;
import com.ibm.tklm.common.vobjects.kmip.DeviceMetadata;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ClientService;
import com.ibm.tklm.server.api.DeviceService;
import com.ibm.tklm.server.api.KMIPUserSession;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.P2PPolicyProcessor;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.api.spi.impl.Crypto;
import com.ibm.tklm.server.db.vobjects.KLMClientKeyCertRelation;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class KeyCertManagementMBeanHelper {
	/**
	 * Message identifier raised by createOutputFile when the resolved output path already exists;
	 * the path is its only argument.
	 */
	private static final String EXCPT_FILE_ALREADY_EXISTS = "CTGKM0640E";
	/**
	 * Message identifier for I/O failures while creating or writing an output file; its arguments
	 * are the path and the I/O message.
	 */
	private static final String EXCPT_FILE_WRITE_ERROR = "CTGKM0641E";
	/**
	 * Message identifier raised when a file to be written lies outside the data folder, with the
	 * absolute path as argument; it is also formatted through pr for trace output.
	 */
	private static final String CTGKM3254E = "CTGKM3254E";
		
	/**
	 * Resolves message text for identifiers; used here for trace messages and the missing device
	 * role error.
	 */
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");
	
	private static final String CLASS_NAME = KeyCertManagementMBeanHelper.class.getName();

	private static KMSDebug debug = KMSDebug.getDebug();
	
	private DeviceService deviceService;

	private CertificateOperationService certOpService;

	private KeyOperationService keyOpService;

	/**
	 * Holds the same value as CLASS_NAME; exportCertificate traces with this field, and the other
	 * methods use CLASS_NAME.
	 */
	private String className = KeyCertManagementMBeanHelper.class.getName();
	
	private ClientService clientService;

	/**
	 * Fetches all four services up front, so a ServiceFactory failure propagates as KLMException
	 * and no helper is built.
	 */
	public KeyCertManagementMBeanHelper() throws KLMException {
		certOpService = ServiceFactory.getCertOperationService();
		keyOpService = ServiceFactory.getKeyOperationService();
		deviceService = ServiceFactory.getDeviceService();
		clientService = ServiceFactory.getClientService();
	}

	/**
	 * Creates a self-signed certificate in the store named keyStoreName. validity must parse as a
	 * decimal int, so null or "365d" fails as a KLMException with the parse message before the
	 * service is called. The service receives organization before ou, which is the reverse of this
	 * method's parameter order.
	 */
	public void generateSelfSignedCertificate(String applicationName,
			String alias, String commonName, String ou, String organization,
			String locality, String state, String zipcode, String country,
			String validity, String keyStoreName, String algorithm) throws KLMException {
		KLMKeyStore store = new KLMKeyStore();
		store.setKeyStoreName(keyStoreName);
		int validityTime = 0;
		try {
			validityTime = Integer.valueOf(validity).intValue();
		} catch (NumberFormatException ex) {
			throw new KLMException(ex.getLocalizedMessage());
		}
		certOpService.generateSelfSignedCertificate(null, // userSession
				applicationName, alias, commonName, organization, ou, locality,
				state, zipcode, country, validityTime, store, algorithm);
	}
	
	/**
	 * Produces a certificate signing request, writes it Base64-armored to a file and returns the
	 * path. A bad validity string fails before any file exists. The output file is created before
	 * the service call, so a name clash is reported before the service generates anything.
	 */
	public String generateCertificateRequest(String applicationName,
			String alias, String commonName, String ou, String organization,
			String locality, String state, String zipcode, String country,
			String validity, String keyStoreName, String fileName, String algorithm) throws KLMException {
		File csrFile = null;
		// make sure to delete the outputfile if anything bad happens after 
		// using our filename.
		try {
			KLMKeyStore keyStore = new KLMKeyStore();
			keyStore.setKeyStoreName(keyStoreName);
			int validityInt;
			try {
				validityInt = Integer.valueOf(validity).intValue();
			} catch (NumberFormatException e) {
				throw new KLMException(e);
			}
			csrFile = createOutputFile(fileName, alias);
			byte[] certRequest = certOpService.generateCertRequest(null, // userSession
					applicationName, alias, keyStoreName, commonName, ou, organization, locality, state, zipcode, country, validityInt, keyStore, algorithm);
			debug.trace("klmmbean", CLASS_NAME, "generateCertificateRequest", 
					"CSR size = " + certRequest.length + " bytes");
			
			try {
				// The header type yields the lines -----BEGIN CERTIFICATE REQUEST----- and
				// -----END CERTIFICATE REQUEST-----.
				return this.writeBase64File(csrFile, certRequest, "CERTIFICATE REQUEST" );						
			} catch (KLMException e) {
				throw e;
			}
		} catch (KLMException e) {
			// csrFile is set only after createOutputFile succeeds, so a file that already existed
			// is never deleted here. A file this call created is removed, including when
			// writeBase64File rejects a path outside the data folder.
			if(csrFile != null) {
				debug.trace("klmmbean", CLASS_NAME, "generateCertificateRequest", 
						"An error occurred, deleting created output file " + csrFile.getPath());
				csrFile.delete();
			}
			throw e;
		}
	}

	/**
	 * Resolves the output path and proves it is writable by creating an empty file, which the
	 * caller then writes or deletes. A null or blank name becomes a twelve-digit yyMMddHHmmss
	 * timestamp, a hyphen, the alias and .csr; for alias web that is twelve digits followed by
	 * -web.csr. Relative names, including generated ones, go under the data folder, and absolute
	 * names are used as given.
	 */
	private File createOutputFile(String fileName, String alias) throws KLMException {

		String outputPath = fileName;
		if (outputPath == null || outputPath.trim().length() == 0) {
			// create timestamp file name for the CSR file
		    DateFormat df = new SimpleDateFormat("yyMMddHHmmss");
		    String timestamp = df.format(new Date());
		    outputPath = timestamp + '-' + alias + ".csr";
		}
		File file = new File(outputPath);
		boolean isAbsolute = file.isAbsolute();
		// This fallback is used only when getDataFolderPath throws; that failure is traced and not
		// rethrown.
		String tklmHome = TKLMUtil.TKLM_ROOT + "/data/";
		try {
			tklmHome = TKLMUtil.getDataFolderPath();
		} catch (Exception e) {
			debug.trace("console", CLASS_NAME, "createOutputFile",
					e.getMessage());
		}
		debug.trace("console", CLASS_NAME, "createOutputFile",
				"File Location set to : " + tklmHome);
		if (!isAbsolute) {

			file = new File(tklmHome, outputPath);
		}
		outputPath = file.getPath();
		debug.trace("klmmbean", CLASS_NAME, "createOutputFile",
			    "fileName \"" + fileName + "\", TKLM_HOME \"" +
				tklmHome + "\" to output path \"" + outputPath);
		// Refuses to overwrite: an existing file raises EXCPT_FILE_ALREADY_EXISTS before anything
		// is written.
		if (file.exists()) {
			debug.trace("klmmbean", CLASS_NAME, "createOutputFile",
					"Output filename \"" + outputPath + "\" already exists");
			throw new KLMException(EXCPT_FILE_ALREADY_EXISTS, new Object[] { outputPath }, null);
		}
		
		// This is a basic check that the file isn't a directory, that we can write to
		// or create the file, etc.
		try {
			// Opening a FileWriter creates or truncates the file, so a directory or an unwritable
			// location surfaces here as an IOException and becomes EXCPT_FILE_WRITE_ERROR.
			FileWriter wtr = new FileWriter(file);
			wtr.close();
			return file;
		} catch (IOException e) {
			debug.trace("klmmbean", CLASS_NAME, "createOutputFile", 
					"Error creating output filename \"" + outputPath + "\"", e);
			throw new KLMException(EXCPT_FILE_WRITE_ERROR, new Object[] { outputPath, e.getLocalizedMessage() }, e);
		}
	}
	
	/**
	 * Writes data as Base64 between BEGIN and END lines that name headerType, ending every line
	 * with the platform line separator, and returns the file's path. The file must lie within the
	 * data folder; if the check itself throws, the file counts as outside.
	 */
	private String writeBase64File(File file, byte[] data, String headerType) throws KLMException {
		String outputPath = file.getPath();
		String newline = System.getProperty("line.separator");
		try {
			boolean isPathInDataFolder = false;
			try {
				isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(file);
			} catch (Exception ioe) {
				ioe.printStackTrace();
				debug.trace("console", CLASS_NAME, "writeBase64File",
						ioe.getMessage(), ioe);
				isPathInDataFolder = false;
			}
			
			// The check runs before the writer opens, so a rejected file stays as createOutputFile
			// left it, empty, and the caller's cleanup deletes it.
			if (!isPathInDataFolder) {
				  String messageId = CTGKM3254E;
				  Object[] args = { file.getAbsolutePath() };
				  debug.trace("klmapi", CLASS_NAME, "writeBase64File",
							pr.getFormattedString(messageId, args));
					throw new KLMException(messageId, args);
			}
			FileWriter wtr = new FileWriter(file);
			BASE64Encoder base64enc = new BASE64Encoder();
			wtr.write("-----BEGIN " + headerType + "-----");
			wtr.write(newline);
			// Any line breaks in the encoder output are dropped by splitting on runs of CR and LF,
			// and each piece is rewritten with the platform separator. For example, encoded text
			// A\r\nB\n gives the lines A and B, so the output never mixes separators.
			String base64CSR = base64enc.encode(data);
			// *Nix: line.separator = \n
			// Windows: line.separator = \r\n
			String[] base64Lines = base64CSR.split("[\\r\\n]+");
			for (String base64Line : base64Lines) {
				wtr.write(base64Line);
				wtr.write(newline);				
			}
			wtr.write("-----END " + headerType + "-----");
			wtr.write(newline);
			wtr.close();
			debug.trace("klmmbean", CLASS_NAME, "writeBase64File", 
					"Wrote " + base64Lines.length + " lines of data to " + outputPath);
			return outputPath;
		} catch (IOException e) {
			debug.trace("klmmbean", CLASS_NAME, "writeBase64File", 
					"Error creating output filename \"" + outputPath + "\"", e);
			throw new KLMException(EXCPT_FILE_WRITE_ERROR, new Object[] { outputPath, e.getLocalizedMessage() }, e);
		}
	}
	// For peer-to-peer device groups the imported certificate is also registered as a device
	public String importCertificate(String certFile, String fileFormat,
			String certAlias, String storeName, String applicationName, String deviceRole)
			throws KLMException {
		// Builds the certificate template and store from the alias and store name, then chooses a
		// path by the device type named applicationName. A failed type lookup is only traced and
		// leads to the ordinary import. Both paths return the imported certificate's UUID.
		KLMCertificate cert = new KLMCertificate();
		cert.setAlias(certAlias);
		KLMKeyStore keyStore = new KLMKeyStore();
		keyStore.setKeyStoreName(storeName);
		KLMDeviceType deviceType = null;
		try {
			deviceType = deviceService.lookupDeviceType(null, applicationName);
		} catch (Exception ex) {
			debug.trace("console", CLASS_NAME, "importCertificate", "Device Type "
					+ "lookup failed : " + ex.getMessage());
		}
		
		// P2P device groups need a role: a null or empty role raises CTGKM3274E before anything is
		// imported. The policy rules run before the import, so a rejected role leaves no
		// certificate behind.
		if (deviceType != null
				&& deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS
						.ordinal()) {
			if (deviceRole == null || deviceRole.isEmpty()) {
				throw new KLMException(pr.getString("CTGKM3274E"));
			}
			//validate device Role.
			if(deviceRole != null) {
				//checkCompliance
				P2PPolicyProcessor p2pPolicyProcessor = new P2PPolicyProcessor();
				p2pPolicyProcessor.preDeviceAdditionRules(null, deviceType.getName(), deviceRole, null);
				// This path imports through importCert, which does not receive the caller's
				// fileFormat. It then adds a device whose description, worldwide name and alias
				// one come from the role and the imported certificate; addDevice's boolean result
				// is only traced.
				cert = certOpService.importCert(null, certFile,
						null, cert, keyStore, applicationName);
				debug.trace("console", CLASS_NAME, "importCertificate", 
						"Imported Client Certificate : " + cert.getUUID());
				boolean isCertificateImported = true;
				KLMDevice device = new KLMDevice();
				device.setKeyAlias1(cert.getAlias());
				device.setWwn(cert.getSubjectAlternativeName());
				device.setSerialNumber(cert.getSubjectAlternativeName());
				device.setDeviceType(cert.getDeviceType());
				device.setDescription(deviceRole);
				String[] attributeTypes = {"description", "worldwideName",
						"aliasOne"};
				String[] attributeValues = {deviceRole,
						cert.getSubjectAlternativeName(), cert.getAlias()};
				boolean result = deviceService.addDevice(null, cert.getAlias(),
						applicationName, attributeTypes, attributeValues);
				boolean isDeviceCreated = true;
				debug.trace("console", CLASS_NAME, "importCertificate", 
						"Added Device : " + result);
				return cert.getUUID();
			}
		}
		
		// Ordinary import. For the SSL client device type, the certificate is also tied to a
		// client through createClientandDeviceGroup. A -1 result from that call is ignored, so the
		// import still reports success.
		String certUUID =  certOpService.importCertificate(
				null, certFile,
				fileFormat, cert, keyStore, applicationName);
		if(applicationName.equals(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName())) {
			createClientandDeviceGroup(certAlias, certUUID);
		}	
		return certUUID;
	}

	/**
	 * Imports into the trusted certificate set under the given alias; no key store is involved.
	 */
	public String importTrustedCertificate(String certFile, String fileFormat,
			String certAlias) throws KLMException {
		KLMCertificate cert = new KLMCertificate();
		cert.setAlias(certAlias);
		return certOpService.importTrustedCertificate(null, // userSession
				certFile, fileFormat, cert);
	}

	public Collection<KLMCertificate> searchTrustedCertificates(String certAlias)
			throws KLMException {
		return certOpService.searchTrustedCertificates(null, // userSession
				certAlias);
	}

	public void deleteTrustedCertificate(String certAlias) throws KLMException {
		certOpService.deleteTrustedCertificate(null, // userSession
				certAlias);
	}


	/**
	 * The result window is fixed at offset 1 and count 2000; callers cannot change either value.
	 */
	public Collection<KLMCertificate> searchCertificates(KLMCertificate template) throws KLMException {
		int offset = 1;
		int count = 2000;
		return certOpService.searchCertificates(null, template, offset, count);
	}	
	
	public KLMCertificate searchCertificate(String certUuid)
			throws KLMException {
		return certOpService.searchCertificate(null, certUuid);
	}
	
	/**
	 * The store is identified to the service only by its name.
	 */
	public KLMCertificate searchCertificate(String certAlias, String keyStoreName)
			throws KLMException {
		KLMKeyStore keystore = new KLMKeyStore();
		keystore.setKeyStoreName(keyStoreName);
		return certOpService.searchCertificate(null, certAlias, keystore);
	}
	
	public void updateCertificate(String uuid, KLMCertificate certTemplate)
			throws KLMException {
		certOpService.updateCertificate(null, uuid, certTemplate);
	}

	/**
	 * Exports a certificate to a file and returns the path used. A relative name is placed under
	 * TKLM_ROOT plus /data/, and the resulting file must then pass the data-folder check. An
	 * existing file raises CTGKM0571E, so an export never overwrites.
	 */
	public String exportCertificate(String exportFileName,
			String exportCertFormat, String certUUID) throws KLMException {
		String fileLocation = null;
		File file = new File(exportFileName);
		if(!file.isAbsolute()) {
			String tklmHome = TKLMUtil.TKLM_ROOT + "/data/";
			debug.trace("klmapi",className,"exportCertificate", 
					"file is not absolute, we base it on tklm home directory, which is " + tklmHome);
			File temp = new File(tklmHome, exportFileName);
			fileLocation = temp.getAbsolutePath();
			debug.trace("klmapi",className,"exportCertificate", 
					"will create certificate file at " + fileLocation);
			file = new File(fileLocation);
		} else { 
			fileLocation = exportFileName;
		}
		boolean isPathInDataFolder = false;
		try {
			// If the check throws, the file counts as outside the folder and the export is
			// refused.
			isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(file);
		} catch (Exception ioe) {
			debug.trace("klmapi", className, "exportCertificate",
					ioe.getMessage(), ioe);
			isPathInDataFolder = false;
		}
		if (!isPathInDataFolder) {
			String messageId = CTGKM3254E;
			Object[] args = { file.getAbsolutePath() };
			debug.trace("klmapi", className, "exportCertificate",
					pr.getFormattedString(messageId, args));
			throw new KLMException(messageId, args);
		}
		if(file.exists()) {
			throw new KLMException("CTGKM0571E", new Object[] {fileLocation});	
		}
		certOpService.exportCertificate(null, fileLocation, exportCertFormat,
				certUUID);
		return fileLocation;
	}
	
	/**
	 * Deletes the P2P device whose alias one equals the certificate alias first, then destroys the
	 * certificate, passing the true flag unchanged. A KLMException from the device lookup counts
	 * as no device, and the certificate is still destroyed.
	 */
	public void destroyCertificate(KLMCertificate klmCert) throws KLMException {
		KLMDevice device = null;
		try {
			device = deviceService.getDeviceByAlias1(null, klmCert.getAlias());
		} catch (KLMException ex) {
			debug.trace("console", CLASS_NAME, "destroyCertificate", 
					"device doesn't exist");
		} 
		if(device != null) {
			boolean isDeviceDeleted = deviceService.deleteP2PDeviceByAliasOne(null,
				 klmCert.getAlias());
			debug.trace("console", CLASS_NAME, "destroyCertificate", 
					"isDeviceDeleted " + isDeviceDeleted);
		} 
		certOpService.destroyCertificate(null, klmCert, true);
	}
	
	
	public void generateKey(String appUsage, String keyGroupId, String alias,
			String keyStoreName) throws KLMException {
		throw new UnsupportedOperationException();
	}

	/**
	 * With a null count, aliasPrefix goes to the single-key generateKey. Otherwise the count is
	 * parsed and generateKeys is called; for example, "5" requests five keys. An unparseable count
	 * raises a KLMException with the parse message.
	 */
	public KeyOpStatus generateKeys(String appUsage, String keyGroupId,
			String aliasPrefix, String numOfKeys, String keyStoreName)
			throws KLMException {
		
		KLMKeyStore keyStore = new KLMKeyStore();
		keyStore.setKeyStoreName(keyStoreName);
		
		int numberOfKeys = 0;
		if (numOfKeys == null) {
			return keyOpService.generateKey(null,// userSession
					appUsage,
					keyGroupId,
					aliasPrefix,
					keyStore);
		} else {
			try {
				numberOfKeys = Integer.valueOf(numOfKeys).intValue();
			} catch (NumberFormatException ex) {
				throw new KLMException(ex.getLocalizedMessage());
			}
			return keyOpService.generateKeys(null, // userSession
					appUsage,
					keyGroupId,
					aliasPrefix,
					numberOfKeys,
					keyStore);
		}
	}

	/**
	 * A null count returns null without calling the service. Otherwise the parsed count is passed
	 * along with the store name as a plain string rather than a KLMKeyStore.
	 */
	public KeyGroupGenStatus generateKeyGroup(String appUsage, String groupName,
			String aliasPrefix, String numOfKeys, String keyStoreName)
			throws KLMException {
		int numberOfKeys = 0;
		if (numOfKeys == null) {
			return null;
		} else {
			try {
				numberOfKeys = Integer.valueOf(numOfKeys).intValue();
			} catch (NumberFormatException ex) {
				throw new KLMException(ex.getLocalizedMessage());
			}
			return keyOpService.generateKeyGroup(null, // userSession
					appUsage,
					groupName,
					aliasPrefix,
					numberOfKeys,
					keyStoreName);
		}
	}

	public void destroyKey(KLMKey key) throws KLMException {
		keyOpService.destroyKey(null, // userSession
				key);
	}

	/**
	 * Wraps the store name in a KLMKeyStore and passes the other arguments, aliasRange included,
	 * through unchanged.
	 */
	public void exportSecretKey(String alias, String keyAlias,
			String keyStoreName, String fileName, String aliasRange) throws KLMException {
		KLMKeyStore keystore = new KLMKeyStore();
		keystore.setKeyStoreName(keyStoreName);
		keyOpService.exportSecretKey(null, // userSession
				alias, keyAlias, keystore, fileName, aliasRange);
	}

	public void exportPrivateKey(String alias, String keyStoreName,
			String fileName, String password) throws KLMException {
		KLMKeyStore keystore = new KLMKeyStore();
		keystore.setKeyStoreName(keyStoreName);
		keyOpService.exportPrivateKey(null, // userSession
				alias, keystore, fileName, password);
	}

	public KeyOpStatus importSecretKey(String keyStoreName, String keyAlias,
			String fileName, String oldAlias, String newAlias, String usage) throws KLMException {
		KLMKeyStore keystore = new KLMKeyStore();
		keystore.setKeyStoreName(keyStoreName);
		return keyOpService.importSecretKey(null, // userSession
				keystore, keyAlias, fileName, oldAlias, newAlias, usage);
	}
	
	public KeyOpStatus importSecretKey(String keyStoreName, String keyAlias,
			String fileName, String usage) throws KLMException {
		KLMKeyStore keystore = new KLMKeyStore();
		keystore.setKeyStoreName(keyStoreName);
		return keyOpService.importSecretKey(null, // userSession
				keystore, keyAlias, fileName, usage);
	}
	
	/**
	 * keyPwd is converted to a char array before the call, so a null password throws
	 * NullPointerException rather than KLMException.
	 */
	public void importPrivateKey(String keyStoreName, String fileName,
			String keyPwd, String newAlias, String usage, String alias) throws KLMException {
		KLMKeyStore keystore = new KLMKeyStore();
		keystore.setKeyStoreName(keyStoreName);
		keyOpService.importPrivateKey(null, // userSession
				keystore, fileName, keyPwd.toCharArray(), newAlias, usage, alias);
	}

	public KLMKey searchKey(String UUID) throws KLMException {
		return keyOpService.searchKey(null, UUID);
	}

	/**
	 * A template with both an alias and a store name and device type -1 becomes a direct alias
	 * lookup in that store, identified by name and UUID; any other template goes to the template
	 * search. For example, alias k1, store s1 and device type -1 take the first branch, while the
	 * same values with device type 3 take the second.
	 */
	public Collection searchKeys(KLMKey keyTemplate) throws KLMException {
		if(keyTemplate.getAlias() != null && keyTemplate.getKeyStoreName() != null 
				&& keyTemplate.getDeviceType() == -1) {
			KLMKeyStore keystore = new KLMKeyStore();
			keystore.setKeyStoreName(keyTemplate.getKeyStoreName());
			keystore.setKeyStoreUuid(keyTemplate.getKeyStoreUuid());
			return keyOpService.searchKeys(null, keyTemplate.getAlias(), keystore);
		}
		return keyOpService.searchKeys(null, // userSession
				keyTemplate);
	}
	
	public void updateKey(String UUID, KLMKey keyTemplate) throws KLMException {
		keyOpService.updateKey(null, // userSession
				UUID, keyTemplate);
	}
	
	/**
	 * Boxes the service's count into an Integer.
	 */
	public Integer getKeyCountInGroup(String groupUuid, String prefix) throws KLMException {
		return new Integer(keyOpService.getKeyCountInGroup(null, // userSession
				 groupUuid, prefix));
	}
	
	/**
	 * Behaves like the overload below with a null device type.
	 */
	public Integer getKeyCountInStore(String storeName, String keyType, Integer keyState, String prefix) throws KLMException {
		return new Integer(keyOpService.getKeyCountInStore(null, // userSession
				 storeName, keyType, keyState, prefix, null));
	}
	
	public Integer getKeyCountInStore(String storeName, String keyType, Integer keyState, String prefix,
			String deviceType) throws KLMException {
		return new Integer(keyOpService.getKeyCountInStore(null, // userSession
				 storeName, keyType, keyState, prefix, deviceType));
	}
	
	/**
	 * numOfKeys must parse as an int; null or non-numeric input raises a KLMException with the
	 * parse message, so the -1 starting value is never passed on.
	 */
	public List getKeysInGroup(String groupUuid, String prefix, String numOfKeys) throws KLMException {
		int numberOfKeys = -1;
		try {
			numberOfKeys = Integer.valueOf(numOfKeys).intValue();
		} catch (NumberFormatException ex) {
			throw new KLMException(ex.getLocalizedMessage());
		}

		return keyOpService.getKeysInGroup(null, groupUuid, prefix, numberOfKeys);
	}
	
	/**
	 * Parses numOfKeys the same way as getKeysInGroup and passes a null device type.
	 */
	public List getKeysInStore(String storeName, String keyType, Integer keyState, String prefix, String numOfKeys) throws KLMException {
		int numberOfKeys = -1;
		try {
			numberOfKeys = Integer.valueOf(numOfKeys).intValue();
		} catch (NumberFormatException ex) {
			throw new KLMException(ex.getLocalizedMessage());
		}
		return keyOpService.getKeysInStore(null, storeName, keyType, keyState, prefix, numberOfKeys, null);
	}
	
	public List getKeysInStore(String storeName, String keyType, Integer keyState, String prefix, String numOfKeys,
			String deviceType) throws KLMException {
		int numberOfKeys = -1;
		try {
			numberOfKeys = Integer.valueOf(numOfKeys).intValue();
		} catch (NumberFormatException ex) {
			throw new KLMException(ex.getLocalizedMessage());
		}
		
		return keyOpService.getKeysInStore(null, storeName, keyType, keyState, prefix, numberOfKeys, deviceType);
	}

	
	

	/**
	 * days is unboxed, so a null value throws NullPointerException; the device type is passed as
	 * null.
	 */
	public List getToBeExpiredCertificates(Integer days,
			String owner, Integer notify) throws KLMException {
		String devType = null;
		return certOpService.getToBeExpiredCertificates(null, // userSession
				days.intValue(), owner, notify, devType);
	}
	
	public List getToBeExpiredCertificates(Integer days,
			String owner, Integer notify, String deviceType) throws KLMException {
		return certOpService.getToBeExpiredCertificates(null, // userSession
				days.intValue(), owner, notify, deviceType);
	}
	
	/**
	 * Hands several device types at once to the service's array overload.
	 */
	public List getToBeExpiredCertificates(Integer days,
			String owner, Integer notify, String[] deviceTypes) throws KLMException {
		
		return certOpService.getToBeExpiredCertificates(null, // userSession
				days.intValue(), owner, notify, deviceTypes);
	}
	
	/**
	 * Uses the same fixed window as searchCertificates: offset 1 and count 2000.
	 */
	public Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMCertificate template) throws KLMException {
		int offset = 1;
		int count = 2000;
		return certOpService.searchCertificatesWithPrivateKey(null, template, offset, count);
	}	
	
	public Collection<KLMCertificate> searchCertificatesByFilter(
			TklmSearchParameters searchParams) throws KLMException {
		return certOpService.searchByFilter(null, // userSession
				searchParams);
	}
	
	public int countDevicesReferencingKey(KLMKey keyTemplate) throws KLMException {
		return keyOpService.countDevicesReferencingKey(
				null, // userSession
				keyTemplate);
	}

	public int countDevicesReferencingCert(KLMCertificate certTemplate) throws KLMException {
		return certOpService.countDevicesReferencingCert(
				null, // userSession
				certTemplate); 
	}
	
	/**
	 * Unlike the other calls in this class, this service method takes no user session argument.
	 */
	public void createKeyStoreEntryMetaData(String alias, String entryType,
			String keyStoreName, String usage) throws KLMException {
		certOpService.createKeyStoreEntryMetaData(
								alias, entryType, keyStoreName,usage);
	}	
	
	public String addPendingClientCert(KLMClientCertificate clientCertTemplate) throws KLMException {
		return certOpService.addPendingClientCert(null, clientCertTemplate);
	}
	public void releaseKeys() throws KLMException {
		keyOpService.releaseKeys(null);
	}
		
	/**
	 * Maps PRIVATE and PUBLIC to their object types; SYMMETRIC and any other string, lower case
	 * included, fall back to SYMMETRIC_KEY. A null keyType throws NullPointerException. The read
	 * goes straight to the data store, not through the key service.
	 */
	public KLMKey[] getKeyMaterialByAlias(String alias, String keyType)
			throws KLMException {
		ObjectType.ObjectTypes keyObjType = ObjectType.ObjectTypes.SYMMETRIC_KEY;
		if(keyType.equals("PRIVATE")) {
			keyObjType = ObjectType.ObjectTypes.PRIVATE_KEY;
		} else if(keyType.equals("PUBLIC")) {
			keyObjType = ObjectType.ObjectTypes.PUBLIC_KEY;
		} else if(keyType.equals("SYMMETRIC")) {
			keyObjType = ObjectType.ObjectTypes.SYMMETRIC_KEY;
		}
		return APIUtil.getDataStore().getKeyMaterialByAlias(alias, keyObjType);
		
	}
	
	/**
	 * Reads the certificate straight from the data store by alias.
	 */
	public KLMCertificate getCertificateMaterialByAlias(String alias)
			throws KLMException {
		return APIUtil.getDataStore().getCertificateMaterialByAlias(alias);		
	}

	/**
	 * Ties an imported certificate to a client in a generic device group and returns 0 on success
	 * or -1 on failure. The group name is the upper-cased alias. An existing generic group's
	 * client is reused unless it already has certificate relations. A non-generic group with that
	 * name, or a client that already has relations, forces a new group whose name is the
	 * upper-cased alias, an underscore and the current millisecond count; for alias web that is
	 * WEB_ followed by the milliseconds.
	 */
	private int createClientandDeviceGroup(String alias, String uuid)  {
		final String METHOD_NAME = "createClientandDeviceGroup";
		KLMDeviceType createdDevice = null;
		KLMClient createdClient = null;
		boolean clientCreated = false;
		KLMDeviceType deviceType = null;
		boolean appendSuffix = false;
		String name = alias.toUpperCase();
		try {
			deviceType = deviceService.lookupDeviceType(null, name);
		} catch(KLMException e) {
			// Lookup errors whose message contains CTGKM1100E are not traced, while others are; in
			// both cases deviceType stays null.
			if(!e.getMessage().contains("CTGKM1100E")) {
				debug.trace("server", CLASS_NAME, METHOD_NAME, e);
			}
		}
		try {
			final KLMCertificate certificate = APIUtil.getDataStore()
				.getCertificateMaterialByAlias(alias);
			// Without stored certificate material there is no signature to hash, so nothing is
			// created.
			if (certificate == null) {
				return -1;
			}
			ClientService clientSvc = ServiceFactory.getClientService();

			if(deviceType != null) {
				if(deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal()) {
				KLMClient client = new KLMClient();
				client.setName(deviceType.getName());
				Collection<KLMClient> clients = clientSvc.searchClient(client);
				if(clients != null && clients.size() > 0) {
					createdClient = clients.iterator().next();
				}
			} else {
				appendSuffix = true;
			}
			}
			// A client that already holds any key or certificate relation is not shared; a new
			// group and client are created instead.
			if(createdClient != null) {
				KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();	
				clientKeyCertRelation.setClientUUID(createdClient.getUuid());
				Collection<KLMClientKeyCertRelation> clientCertRelation = 
					clientSvc.searchClientKeyCertRelation(clientKeyCertRelation);
				if(clientCertRelation != null && clientCertRelation.size() > 0) {
					appendSuffix = true;
				}
			}

			if(appendSuffix) {
				name = name + "_" + System.currentTimeMillis();
			}

			// The new group is created with a session whose metadata carries the generic family
			// and the client group type. clientCreated records that the client is new, so the
			// rollback never deletes a reused client.
			if(deviceType == null || (deviceType != null && appendSuffix)) {
				deviceType = new KLMDeviceType();
				deviceType.setBaseDeviceFamily(KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal());
				deviceType.setName(name);
				deviceType.setRoleName(name);
				deviceType.setDeviceGroupTypeName(KLMDeviceType.DeviceGroupTypes.CLIENT.name());	
				DeviceMetadata deviceCreds = new DeviceMetadata();
				deviceCreds.setDeviceGroupFamily(KLMDeviceType.BaseDeviceFamily.GENERIC.getFamilyName());
				deviceCreds.setDeviceGroupType(KLMDeviceType.DeviceGroupTypes.CLIENT.name());
				KMIPUserSession session = new KMIPUserSession();
				session.setCreds(deviceCreds);
				createdDevice = deviceService.createDeviceType(session, deviceType);

				KLMClient client = new KLMClient();
				client.setName(createdDevice.getName());
				client.setType(KLMClient.TYPE_CLIENT);
				client.setDeviceTypeUUID(deviceType.getInstanceId());
				createdClient = clientSvc.addClient(client);
				clientCreated = true;
			}
			
			KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();
			clientKeyCertRelation.setClientUUID(createdClient.getUuid());
			clientKeyCertRelation.setKeyCertUUID(uuid);
			// The relation stores a SHA256 hash computed over the signature value of the
			// certificate material.
			byte[] certHash = new Crypto().calculateHashValue(certificate.getCertificateMaterial().getSignature(), "SHA256");
			clientKeyCertRelation.setKeyCertHash(certHash);
			clientSvc.addClientKeyCertRelation(clientKeyCertRelation);
	
		} catch (KLMException e) {
			debug.trace("server", CLASS_NAME, METHOD_NAME,
					e);
			// The rollback deletes only what this call created: the new group and the new client.
			// Rollback failures are traced, and the method still returns -1.
			try {
				if(createdDevice != null) {
					deviceService.deleteDeviceType(null, createdDevice.getInstanceId(), true);	
				}
				if(createdClient != null && clientCreated) {
					clientService.deleteClient(createdClient.getUuid());
				}
			} catch (KLMException e1) {
				debug.trace("server", CLASS_NAME, METHOD_NAME,
					"Failed in rollback" + e1);
			}
			return -1;
		}
		return 0;
	}
}
