/*
 * Exposes key and certificate management as MBean operations, mostly by turning string arguments
 * into typed values and handing them to the certificate, key, device and client services. Those
 * services are fetched once in the constructor, and most delegated calls pass null as their first
 * argument. CSR generation runs in a fixed order: createOutputFile creates an empty file, the
 * service builds the request, and writeBase64File writes PEM text, with the file deleted if a
 * KLMException occurs. Certificate import either adds a P2P device for the certificate or, for the
 * SSL client device type, builds a client device group with rollback. CSR writes and certificate
 * exports are refused unless TKLMUtil reports the target inside the data folder.
 */
package com.ibm.tklm.server.mbeans.impl;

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
import com.ibm.tklm.server.mbeans.KeyCertManagementMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * MBean server implementation class
 */
public class KeyCertManagementMBeanImpl
	extends RuntimeCollaborator
	implements KeyCertManagementMBean {
	
	/**
	 * Message ids passed to KLMException with the output path as an argument; both
	 * createOutputFile and writeBase64File use them.
	 */
	private static final String EXCPT_FILE_ALREADY_EXISTS  = "CTGKM0640E";
	private static final String EXCPT_FILE_WRITE_ERROR    = "CTGKM0641E";
	private static final String CTGKM3254E  = "CTGKM3254E"; // file is located outside the data directory
	/**
	 * Resolves message ids into text, both for trace lines and for the CTGKM3274E message that
	 * importCertificate throws.
	 */
	private static PropertyResource pr = new PropertyResource("com.ibm.tklm.messages.");

	private static final String CLASS_NAME = KeyCertManagementMBeanImpl.class.getName();
	private static KMSDebug debug = KMSDebug.getDebug();  
	
	/**
	 * Service references are set once in the constructor and never reassigned, so every method
	 * shares the same instances.
	 */
	private DeviceService deviceService;
	
	// Service Provider
	private CertificateOperationService certOpService;
	private KeyOperationService keyOpService;
	
	/**
	 * Holds the same value as CLASS_NAME; only exportCertificate uses it, as its trace class name.
	 */
	private String className = KeyCertManagementMBeanImpl.class.getName();
	private ClientService clientService;
	/**
	 * Creates a new instance of KeyCertManagementMBeanImpl
	 * @throws KLMException 
	 */
	public KeyCertManagementMBeanImpl() throws KLMException {
		// Any KLMException from a ServiceFactory lookup escapes the constructor, so no instance
		// exists without all four services.
		certOpService = ServiceFactory.getCertOperationService();
		keyOpService = ServiceFactory.getKeyOperationService();
		deviceService = ServiceFactory.getDeviceService();
		clientService = ServiceFactory.getClientService(); 
	}

	@Override
	public void generateSelfSignedCertificate(String applicationName, String alias, String commonName,String ou, String organization,
			String locality, String state, String zipcode, String country, String validity, String keyStoreName, String algorithm) throws KLMException{
				
		KLMKeyStore store = new KLMKeyStore();
		store.setKeyStoreName(keyStoreName);
		
		// A string such as "365" becomes 365; text like "1y" or a null value raises
		// NumberFormatException, rethrown as a KLMException carrying only the parse message.
		int validityTime = 0;
		try{
			validityTime = Integer.valueOf(validity);
		}
		catch( NumberFormatException ex)
		{
			throw new KLMException(ex.getLocalizedMessage());
		}
		
		// The store is identified by name alone on a new KLMKeyStore; the service receives the
		// parsed validity as an int.
		certOpService.generateSelfSignedCertificate(
			null, applicationName, alias, commonName, organization, ou, locality, state, zipcode, country, validityTime, store, algorithm);
	}
	
	/** 
	 * Generates a certificate signing request, writes it to a file and returns the path of the created file.
	 */
	@Override
	public String generateCertificateRequest(String applicationName, String alias, String commonName,String ou, String organization,
			String locality, String state, String zipcode, String country, String validity, String keyStoreName, String fileName, String algorithm) 
		throws KLMException
	{	
	  // Reference to the csr file; once set, the file is deleted again if an error occurs.
	  File csrFile = null;
	  // This outer try covers parsing, file creation, CSR generation and writing, so a
	  // KLMException from any of these reaches the cleanup below.
	  try {
	  int validityInt;
	  KLMKeyStore keyStore = new KLMKeyStore();
		keyStore.setKeyStoreName(keyStoreName);
		// Unlike generateSelfSignedCertificate, the NumberFormatException is wrapped whole rather
		// than reduced to its message.
		try {
			validityInt = Integer.valueOf(validity);
		}
		catch (NumberFormatException e) {
			throw new KLMException(e);
		}		
		// The file is claimed before the service call, so a name clash or an unwritable location
		// fails before any request is generated.
		csrFile = createOutputFile(fileName, alias);
		// Generate a Certificate Signing Request
		byte csrBinaryData[] = certOpService.generateCertRequest(null, applicationName, alias, keyStoreName, commonName, ou, organization,
				locality, state, zipcode, country, validityInt, keyStore, algorithm);
		// Write CSR data to the file
		debug.trace("klmmbean", CLASS_NAME, "generateCertificateRequest", "CSR size = " + csrBinaryData.length + " bytes");
		try {
			// writeBase64File also checks that the file is in the data folder; when that check
			// fails, the empty file made by createOutputFile is removed by the handler below.
			return writeBase64File(csrFile, csrBinaryData, "CERTIFICATE REQUEST");
		} catch (KLMException e) {
			throw e;
		} 
	  } catch (KLMException e) {
	    // csrFile is still null when parsing fails or createOutputFile throws, for example because
	    // the file already exists, so a file that existed beforehand is never deleted.
	    if (csrFile != null)
	    {
	      debug.trace("klmmbean", CLASS_NAME, "generateCertificateRequest", "An error occurred, deleting created output file "+csrFile.getPath());
	      csrFile.delete();
	    }
	    throw e;
	  }
	}	

	/**
	 * Creates an empty output file for the CSR.
	 * @param fileName requested file name; when empty, a timestamped name based on the alias is used
	 * @param alias alias of the certificate
	 * @return the created file
	 * @throws KLMException if the file already exists or cannot be created
	 */
	private File createOutputFile( String fileName, String alias) throws KLMException {
		
		// Compute a timestamped filename (yyMMddHHmmss) from the supplied alias
			String outputPath = fileName;
			// A null or blank name gets a generated one: alias myCert gives twelve timestamp
			// digits, a dash and "myCert.csr".
			if (outputPath == null || outputPath.trim().length() == 0) {
				DateFormat df = new SimpleDateFormat("yyMMddHHmmss");
				String timestamp = df.format(new Date());
				outputPath = timestamp + '-' + alias + ".csr";
			}
			
			File file = new File(outputPath);
			boolean isAbsolute = file.isAbsolute();
			// Fallback data path used when getDataFolderPath throws; that exception is only traced
			// and is not rethrown.
			String tklmHome = TKLMUtil.TKLM_ROOT + "/data/";
			try {
			  tklmHome = TKLMUtil.getDataFolderPath(); 
			} catch (Exception e)
			{
			  debug.trace("console", CLASS_NAME, "createOutputFile", e.getMessage());			  
			}
			debug.trace("console", CLASS_NAME, "createOutputFile", "File Location set to : "+tklmHome);
			// If the filename is not absolute, then assume it is relative, 
			// and make it fully qualified to the data directory
			if (!isAbsolute) {
				file = new File(tklmHome, outputPath);	
			}
			outputPath = file.getPath();

			debug.trace("klmmbean", CLASS_NAME, "createOutputFile", "fileName \"" + fileName + "\", TKLM_HOME \"" + tklmHome
					+ "\" to output path \"" + outputPath);

			// Make sure file does not already exist
			if (file.exists()) {
				// Refusing existing files keeps an earlier CSR or any other file from being
				// overwritten.
				debug.trace("klmmbean", CLASS_NAME, "createOutputFile", "Output filename \"" + outputPath + "\" already exists");
				throw new KLMException(EXCPT_FILE_ALREADY_EXISTS, new Object[] { outputPath }, null);
			}

			// Attempt to touch file to verify we have write access
			try {
				// Opening and closing a FileWriter creates an empty file, which proves write
				// access and reserves the name until the CSR is written.
				FileWriter wtr = new FileWriter(file);
				wtr.close();
			} catch (IOException e) {
				debug.trace("klmmbean", CLASS_NAME, "createOutputFile", "Error creating output filename \"" + outputPath + "\"", e);
				throw new KLMException(EXCPT_FILE_WRITE_ERROR, new Object[] { outputPath, e.getLocalizedMessage() }, e);
			}
			return file;
	} 

	/**
	 * Writes a byte array to a file, encoded in PEM/base64
	 * form, and delimited by the specified headerType. 
	 */
	private String writeBase64File(File file, byte[] data, String headerType) throws KLMException {	
		// Write the file 
	  	String outputPath = file.getPath();
		// Lines are ended with the platform separator, so the written file uses CRLF or LF
		// depending on the host.
		String newline = System.getProperty("line.separator");
		try {
			boolean isPathInDataFolder = false;
			try {
			  // Any exception from the check counts as outside the data folder, so the write is
			  // refused rather than attempted.
			  isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(file);
			} catch (Exception ioe) {
			  ioe.printStackTrace();
			  debug.trace("console", CLASS_NAME, "writeBase64File", ioe.getMessage(), ioe);
			  isPathInDataFolder = false;
			}
			
			// The check runs before the FileWriter opens, so a rejected path is never truncated or
			// written.
			if (!isPathInDataFolder)  {
			  String messageId = CTGKM3254E;
		      Object[] args = new Object[] {file.getAbsolutePath()};
			  debug.trace("klmapi", CLASS_NAME, "writeBase64File", pr.getFormattedString(messageId, args));
			  throw new KLMException(messageId, args);								
			}

			// The FileWriter replaces whatever the file holds, including the empty file made by
			// createOutputFile.
			FileWriter wtr = new FileWriter(file);
			BASE64Encoder base64enc = new BASE64Encoder();
			wtr.write("-----BEGIN " + headerType + "-----");
			wtr.write(newline);

			// The encoder output already contains line breaks. Splitting on runs of CR and LF
			// drops them, and the loop re-ends each piece with the platform separator. For
			// example, three encoded lines produce five lines in the file with the BEGIN and END
			// markers, while the trace reports 3.
			String base64CSR = base64enc.encode(data);

			String[] base64Lines = base64CSR.split("[\\r\\n]+");

			for (String base64Line : base64Lines) {
				wtr.write(base64Line);
				wtr.write(newline);
			}

			wtr.write("-----END " + headerType + "-----");
			wtr.write(newline);
			wtr.close();
		debug.trace("klmmbean", CLASS_NAME, "writeBase64File", "Wrote " + base64Lines.length + " lines of data to "
					+ outputPath);
			return outputPath;
		} catch (IOException e) {
			debug.trace("klmmbean", CLASS_NAME, "writeBase64File",
					"Error creating output filename \"" + outputPath + "\"", e);
			throw new KLMException(EXCPT_FILE_WRITE_ERROR, new Object[] { outputPath,
					e.getLocalizedMessage() }
					, e);
		}
	} 
	
	@Override
	public String importCertificate(String certFile, String fileFormat, String certAlias, String storeName, String applicationName, String deviceRole) throws KLMException{
		// The alias on this template is the only certificate field set before import.
		KLMCertificate cert = new KLMCertificate();
		cert.setAlias(certAlias);
				
		KLMKeyStore keyStore = new KLMKeyStore();
    keyStore.setKeyStoreName(storeName);
    
    // A failed lookup is only traced; deviceType stays null and the import falls through to the
    // standard path below.
    KLMDeviceType deviceType = null;
    try{
       deviceType = deviceService.lookupDeviceType(null, applicationName);
    }catch(Exception ex)
    {
      debug.trace("console", CLASS_NAME, "importCertificate", "Device Type lookup failed : "+ex.getMessage());
    }
    
    
    // The family is stored as an int, so it is compared with the ordinal of P2P_TO_MANY_KEYS.
    if (deviceType != null && deviceType.getBaseDeviceFamily() == KLMDeviceType.BaseDeviceFamily.P2P_TO_MANY_KEYS.ordinal()) {
      // A P2P device group needs a role. A null or empty role stops the import before any service
      // call, with the text of CTGKM3274E.
      if (deviceRole == null || deviceRole.isEmpty()) {
        throw new KLMException(pr.getString("CTGKM3274E"));
      }
      
      // P2P device groups are handled differently: a device is added for the imported certificate
      if (deviceRole != null)
      {
       
        // The P2P rules run before the certificate is imported, so an exception from them leaves
        // nothing imported.
        P2PPolicyProcessor p2pPolicyProcessor = new P2PPolicyProcessor();
        p2pPolicyProcessor.preDeviceAdditionRules(null, deviceType.getName(), deviceRole, null);
      
        String certUUID = null;
        boolean isCertificateImported = false;
        // Imports with a null file format, and the returned certificate replaces the template for
        // the device fields below.
        cert = this.certOpService.importCert(null, certFile, null, cert, keyStore, applicationName);
        debug.trace("console", CLASS_NAME, "importCertificate", "Imported Client Certificate : "+cert.getUUID());
        
        if (cert != null)
          isCertificateImported = true;
        boolean isDeviceCreated = false;
        KLMDevice device = new KLMDevice();
        device.setKeyAlias1(cert.getAlias());
        // Add the subject Alternate Name
        device.setWwn(cert.getSubjectAlternativeName());
        device.setSerialNumber(cert.getSubjectAlternativeName());
        device.setDeviceType(cert.getDeviceType());
        device.setDescription(deviceRole);
        
        // Names and values line up by index: description gets the role, worldwideName the subject
        // alternative name, and aliasOne the certificate alias.
        String[] attributeTypes = new String[] { "description", "worldwideName", "aliasOne"};
        String[] attributeValues = new String[] { deviceRole, cert.getSubjectAlternativeName(), cert.getAlias() };
        // The boolean result is only traced, so the certificate UUID is returned even when
        // addDevice reports false.
        boolean result = this.deviceService.addDevice(null, cert.getAlias(), applicationName, attributeTypes, attributeValues);
        if (result) {
          isDeviceCreated = true;
        }
        debug.trace("console", CLASS_NAME, "importCertificate", "Added Device : "+result);
        certUUID = cert.getUUID();
        
        // The P2P path returns here, so no client device group is ever created for it.
        return certUUID;
      }
    }

    // Standard path for every non-P2P device type, including the case where the lookup failed.
    String certUUID = certOpService.importCertificate(null, certFile, fileFormat, cert, keyStore, applicationName);
    
    // After importing the SSL cert, automatically create a device group for this client
    if (applicationName.equals(KLMDeviceType.DefaultDeviceType.SSLClient.getDeviceTypeName()))
      createClientandDeviceGroup(certAlias, certUUID);
    // For SSLClient imports, createClientandDeviceGroup runs first, but its 0 or -1 result is
    // discarded, so the UUID is returned even if group creation failed.
    return certUUID;
	}
	
	@Override
	public String importTrustedCertificate(String certFile, String fileFormat, String certAlias) throws KLMException
	{
		KLMCertificate cert = new KLMCertificate();
		cert.setAlias(certAlias);
		// Trusted certificates take no keystore or application; only the alias is set on the
		// template.
		return certOpService.importTrustedCertificate(null, certFile, fileFormat, cert);
	}
	
	@Override
	public Collection<KLMCertificate> searchTrustedCertificates(String certAlias) throws KLMException
	{
		return certOpService.searchTrustedCertificates(null, certAlias);
	}
	
	@Override
	public void deleteTrustedCertificate(String certAlias) throws KLMException
	{
		certOpService.deleteTrustedCertificate(null, certAlias);
	}
	
	@Override
	public Collection<KLMCertificate> searchCertificates(KLMCertificate template)
		throws KLMException {
		// Asks the service for a window of 2000 results starting at offset 1; the template carries
		// the search criteria.
		int offset = 1;
		int count = 2000;
		
		return certOpService.searchCertificates(null, template, offset, count);
	}
	
	@Override
	public KLMCertificate searchCertificate(String certUuid)
		throws KLMException {
		
		return certOpService.searchCertificate(null, certUuid);
	}
	
	@Override
	public KLMCertificate searchCertificate(String certAlias, String keyStoreName)
		throws KLMException {
		
		KLMKeyStore keystore = new KLMKeyStore();
		keystore.setKeyStoreName(keyStoreName);
		// Looks the alias up within the named keystore only, unlike the UUID overload, which needs
		// no store.
		return certOpService.searchCertificate(null, certAlias, keystore);
	}
	
	@Override
	public void updateCertificate(String uuid, KLMCertificate certTemplate) throws KLMException{
		certOpService.updateCertificate(null, uuid, certTemplate);
	}
	
	@Override
	public String exportCertificate(String exportFileName, String exportCertFormat, String certUUID) throws KLMException{
		
		// If the user provides a full path filename, export to this full path file as long as it lies within the data directory;
		// if the user provides a relative filename, put this file in the data directory
        String fileLocation = null;        
        // A relative name such as "c.pem" resolves to c.pem under TKLM_ROOT plus "/data/"; an
        // absolute name is used as given.
        File file = new File(exportFileName);
        if (!(file.isAbsolute())) {
          String tklmHome = TKLMUtil.TKLM_ROOT + "/data/";
          debug.trace("klmapi",className,"exportCertificate","file is not absolute, we base it on tklm home directory, which is "+tklmHome);        
          File temp = new File(tklmHome, exportFileName);
          fileLocation = temp.getAbsolutePath();
          debug.trace("klmapi",className,"exportCertificate","will create certificate file at "+fileLocation);
          // create the temp file to replace file 
          file = new File(fileLocation);
        } else {
          fileLocation = exportFileName;
        }

        boolean isPathInDataFolder = false;
        try {
          // An exception from the check counts as outside the data folder, so the export is
          // refused.
          isPathInDataFolder = TKLMUtil.isFileWithinDataFolderPath(file);
        } catch (Exception e) {
          debug.trace("klmapi", className, "exportCertificate", e.getMessage(), e);
          isPathInDataFolder = false;
        }

        // Rejected before any file exists, with the absolute path as the message argument.
        if (!isPathInDataFolder) {
          Object[] args = new Object[] { file.getAbsolutePath() };
          debug.trace("klmapi", className, "exportCertificate", pr.getFormattedString(CTGKM3254E, args));
          throw new KLMException(CTGKM3254E, args);
        }

        // make sure the certificate file does not already exist
        if (file.exists()) {
            throw new KLMException("CTGKM0571E",
                new Object[] { fileLocation });
        }        
		// The service writes the file; the returned location is the caller's absolute path or the
		// resolved one.
		certOpService.exportCertificate(null, fileLocation, exportCertFormat, certUUID);
		
		return fileLocation;
	}
	
	@Override
	public void destroyCertificate(KLMCertificate klmCert) throws KLMException{
	  KLMDevice device = null;
	  try {
	    // Finds a device whose first alias matches the certificate alias, as set for P2P imports;
	    // a lookup failure is treated as no device.
	    device =  deviceService.getDeviceByAlias1(null, klmCert.getAlias());
	  } catch (KLMException ex)
	  {
	    debug.trace("console", CLASS_NAME, "destroyCertificate", "device doesn't exist");
	  }    
	  
	  if (device != null)
	  {
	    // The deletion result is only traced, and the certificate is destroyed whether or not the
	    // device was removed.
	    boolean isDeviceDeleted = deviceService.deleteP2PDeviceByAliasOne(null, klmCert.getAlias());  
	    debug.trace("console", CLASS_NAME, "destroyCertificate", "isDeviceDeleted "+isDeviceDeleted);
	  }
	  
		certOpService.destroyCertificate(null, klmCert, true);
	}
	
	@Override
	public void generateKey(String appUsage, String keyGroupId, String alias, String keyStoreName) throws KLMException
	{
		// Single-key generation is not offered here; every call throws.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public KeyOpStatus generateKeys(String appUsage, String keyGroupId, String aliasPrefix, String numOfKeys, String keyStoreName)
		throws KLMException{
		
		KLMKeyStore keyStore = new KLMKeyStore();
		keyStore.setKeyStoreName(keyStoreName);
		
		int numberOfKeys = 0;
		// A null count routes to the single-key generateKey call; otherwise a string such as "10"
		// asks generateKeys for 10 keys.
		if( numOfKeys == null )
			return keyOpService.generateKey(null, appUsage, keyGroupId, aliasPrefix, keyStore);

		try{
			numberOfKeys = Integer.valueOf(numOfKeys);
		}
		catch( NumberFormatException ex)
		{
			throw new KLMException(ex.getLocalizedMessage());
		}

		return keyOpService.generateKeys(null, appUsage, keyGroupId, aliasPrefix, numberOfKeys, keyStore);
	}
	
	@Override
	public KeyGroupGenStatus generateKeyGroup(String appUsage, String groupName, String aliasPrefix, String numOfKeys, String keyStoreName)
		throws KLMException{
		
		int numberOfKeys = 0;
		// A null count returns null without calling the service, so callers must handle a null
		// status.
		if( numOfKeys == null )
			return null;
		
		try{
			numberOfKeys = Integer.valueOf(numOfKeys);
		}
		catch( NumberFormatException ex)
		{
			throw new KLMException(ex.getLocalizedMessage());
		}
		
		// The store is passed by name here, not wrapped in a KLMKeyStore.
		return keyOpService.generateKeyGroup( null, appUsage, groupName, aliasPrefix, numberOfKeys, keyStoreName);
	}
	
	@Override
	public void destroyKey(KLMKey key) throws KLMException{
		keyOpService.destroyKey(null, key);
	}
	
	@Override
	public void exportSecretKey(String alias, String keyAlias, String keyStoreName, String fileName, String aliasRange)
		throws KLMException{
				
		KLMKeyStore keystore = new KLMKeyStore();
		keystore.setKeyStoreName(keyStoreName);			
		// Passes the alias range through unchanged; how it is interpreted is left to the key
		// service.
		keyOpService.exportSecretKey(null, alias, keyAlias, keystore, fileName, aliasRange);		
	}
	
	@Override
	public void exportPrivateKey(String alias, String keyStoreName, String fileName, String password) throws KLMException{
		
		KLMKeyStore keystore = new KLMKeyStore();
		keystore.setKeyStoreName(keyStoreName);	
		keyOpService.exportPrivateKey(null, alias, keystore, fileName, password);

	}
	
	@Override
	public KeyOpStatus importSecretKey(String keyStoreName, String keyAlias, String fileName, String oldAlias,
		String newAlias, String usage) throws KLMException{
		
		KLMKeyStore keystore = new KLMKeyStore();
		keystore.setKeyStoreName(keyStoreName);
			
		// The overload with old and new aliases passes both through for the service to rename on
		// import.
		return keyOpService.importSecretKey(null, keystore, keyAlias, fileName, oldAlias, newAlias, usage);
	}
	
	
	@Override
	public KeyOpStatus importSecretKey(String keyStoreName, String keyAlias, String fileName, String usage) throws KLMException{
		
		KLMKeyStore keystore = new KLMKeyStore();
		keystore.setKeyStoreName(keyStoreName);
			
		return keyOpService.importSecretKey(null, keystore, keyAlias, fileName, usage);		
	}	
	
	@Override
	public void importPrivateKey(String keyStoreName, String fileName, String keyPwd,
		String newAlias, String usage, String alias) throws KLMException{
		
		KLMKeyStore keystore = new KLMKeyStore();
		keystore.setKeyStoreName(keyStoreName);
	
		// The password goes to the service as a char array; a null keyPwd throws
		// NullPointerException before the service is called.
		keyOpService.importPrivateKey(null, keystore, fileName, keyPwd.toCharArray(), newAlias, usage, alias);	
	}
	
	@Override
	public KLMKey searchKey(String UUID) throws KLMException{
		return keyOpService.searchKey(null, UUID);
	}
	
	@Override
	public Collection searchKeys(KLMKey keyTemplate) throws KLMException{
		// Since keystore id can be null, so check both alias and the keystore name
		if ((keyTemplate.getAlias()!=null)&&(keyTemplate.getKeyStoreName()!=null) 
				&& (keyTemplate.getDeviceType()==-1)){
			KLMKeyStore keystore = new KLMKeyStore();
			keystore.setKeyStoreName(keyTemplate.getKeyStoreName());
			// The UUID is copied too, so the store may be identified by name, by UUID or by both.
			keystore.setKeyStoreUuid(keyTemplate.getKeyStoreUuid());
			return keyOpService.searchKeys(null, keyTemplate.getAlias(), keystore);
		}else{
			return keyOpService.searchKeys(null, keyTemplate);
		}
		
	}
	
	@Override
	public void updateKey(String UUID, KLMKey keyTemplate) throws KLMException{
		keyOpService.updateKey(null, UUID, keyTemplate);
	}

	@Override
	public Integer getKeyCountInGroup(String groupUuid, String prefix) throws KLMException{
		// Boxes the service's int count to match the MBean signature.
		return new Integer(keyOpService.getKeyCountInGroup(null, groupUuid, prefix));
	}

	@Override
	public Integer getKeyCountInStore(String storeName, String keyType, Integer keyState, String prefix) throws KLMException{
		// Same as the device-type overload called with a null device type.
		return new Integer(keyOpService.getKeyCountInStore(null, storeName, keyType, keyState, prefix, null));
	}
	
	@Override
	public Integer getKeyCountInStore(String storeName, String keyType, Integer keyState, String prefix, String deviceType) throws KLMException{
		return new Integer(keyOpService.getKeyCountInStore(null, storeName, keyType, keyState, prefix, deviceType));
	}
	
	@Override
	public List getKeysInGroup(String groupUuid, String prefix, String numOfKeys) throws KLMException{
		
		// A null or non-numeric count raises KLMException here, unlike generateKeys, where a null
		// count picks another path.
		int numberOfKeys = -1;
		try{
			numberOfKeys = Integer.valueOf(numOfKeys);
		}
		catch( NumberFormatException ex)
		{
			throw new KLMException(ex.getLocalizedMessage());
		}
		
		return keyOpService.getKeysInGroup(null, groupUuid, prefix, numberOfKeys);
		
	}	

	@Override
	public List getKeysInStore(String storeName, String keyType, Integer keyState, String prefix, String numOfKeys) throws KLMException
	{
		// Same parsing rule as getKeysInGroup; the service gets a null device type.
		int numberOfKeys = -1;
		try{
			numberOfKeys = Integer.valueOf(numOfKeys);
		}
		catch( NumberFormatException ex)
		{
			throw new KLMException(ex.getLocalizedMessage());
		}
		
		return keyOpService.getKeysInStore(null, storeName, keyType, keyState, prefix, numberOfKeys, null);
	}
	
	@Override
	public List getKeysInStore(String storeName, String keyType, Integer keyState, String prefix, String numOfKeys, String deviceType) throws KLMException
	{
		// A parse failure stops the call before the device type is used.
		int numberOfKeys = -1;
		try{
			numberOfKeys = Integer.valueOf(numOfKeys);
		}
		catch( NumberFormatException ex)
		{
			throw new KLMException(ex.getLocalizedMessage());
		}
		
		return keyOpService.getKeysInStore(null, storeName, keyType, keyState, prefix, numberOfKeys, deviceType);
	}

	@Override
	public List getToBeExpiredCertificates(Integer days, String owner, Integer notify) throws KLMException
	{
	  String devType = null;  
	  // The days value is unboxed, so a null days argument throws NullPointerException.
	  return certOpService.getToBeExpiredCertificates(null, days.intValue(), owner, notify, devType);
	}
	
	@Override
	public List getToBeExpiredCertificates(Integer days, String owner, Integer notify, String deviceType) throws KLMException
	{
		return certOpService.getToBeExpiredCertificates(null, days.intValue(), owner, notify, deviceType);
	}
	
	@Override
	public List getToBeExpiredCertificates(Integer days, String owner, Integer notify, String[] deviceTypes) throws KLMException
	{
		// Takes several device types at once and passes the array through unchanged.
		return certOpService.getToBeExpiredCertificates(null, days.intValue(), owner, notify, deviceTypes);
	}

	@Override
	public Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMCertificate template)
			throws KLMException {
			
			// Uses the same 2000-result window from offset 1 as searchCertificates.
			int offset = 1;
			int count = 2000;
			
			
			return certOpService.searchCertificatesWithPrivateKey(null, template, offset, count);
					
	}

	@Override
	public Collection<KLMCertificate> searchCertificatesByFilter(TklmSearchParameters searchParams) throws KLMException {
		
		return certOpService.searchByFilter(null, searchParams);
	}

	@Override
	public int countDevicesReferencingKey(KLMKey keyTemplate)
			throws KLMException {
		return keyOpService.countDevicesReferencingKey(null,keyTemplate);
	}

	@Override
	public int countDevicesReferencingCert(KLMCertificate certTemplate)
			throws KLMException {

		return certOpService.countDevicesReferencingCert(null,certTemplate);
	}

	@Override
	public void createKeyStoreEntryMetaData(String alias, String entryType,
			String keyStoreName, String usage) throws KLMException {
		// Unlike the other delegations, this service call takes no leading null argument.
		certOpService.createKeyStoreEntryMetaData(alias,entryType,keyStoreName,usage);
	}
	
	@Override
	public String addPendingClientCert(
			KLMClientCertificate clientCertTemplate) throws KLMException {

		return certOpService.addPendingClientCert(null,
				clientCertTemplate);
	}

    @Override
    public void releaseKeys() throws KLMException {
            keyOpService.releaseKeys(null); 
    }

    @Override
    public KLMKey[] getKeyMaterialByAlias(String alias, String keyType) throws KLMException
    {

      // The matching is case-sensitive: "PRIVATE" and "PUBLIC" pick those types, and any other
      // string, including "private", leaves SYMMETRIC_KEY. A null keyType throws
      // NullPointerException.
      ObjectType.ObjectTypes keyObjType = ObjectType.ObjectTypes.SYMMETRIC_KEY;
      if (keyType.equals("PRIVATE"))
        keyObjType = ObjectType.ObjectTypes.PRIVATE_KEY;
      else if (keyType.equals("PUBLIC"))
        keyObjType = ObjectType.ObjectTypes.PUBLIC_KEY;
      else if (keyType.equals("SYMMETRIC"))
        keyObjType = ObjectType.ObjectTypes.SYMMETRIC_KEY;
      // Reads straight from the data store through APIUtil rather than through the key operation
      // service.
      return APIUtil.getDataStore().getKeyMaterialByAlias(alias, keyObjType);
    }

    @Override
    public KLMCertificate getCertificateMaterialByAlias(String alias) throws KLMException
    {
      
      return APIUtil.getDataStore().getCertificateMaterialByAlias(alias);
    }
    
    /**
     * Returns 0 when the client, device group and relation are all created, and -1 otherwise. The
     * group name is the upper-cased alias, so "webClient" gives "WEBCLIENT".
     */
    private int createClientandDeviceGroup(String alias, String uuid ) {
        final String METHOD_NAME = "createClientandDeviceGroup";

        KLMDeviceType createdDevice = null;
        KLMClient createdClient = null;
        String name = alias.toUpperCase();
        // check if we already have the subject name
        try {
            // An existing device type with that name aborts creation, so a second import under the
            // same alias adds no duplicate group.
            KLMDeviceType deviceType = deviceService.lookupDeviceType(null, name);
            if (deviceType != null) {
                return -1; // fail
            }
        } catch (KLMException e) {
            // Only an exception whose message contains that id lets creation continue; any other
            // lookup failure aborts with -1.
            if (!e.getMessage().contains("CTGKM1100E")) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, e);
                return -1;
            }
        }

        try {
            // The certificate material is read by the alias in its original case, since the name
            // was only upper-cased for the group.
            KLMCertificate certificate = APIUtil.getDataStore().getCertificateMaterialByAlias(alias);
            if (certificate == null) {
                return -1;
            }
            
            // The new type is a CLIENT group of the GENERIC family, with both name and role set to
            // the upper-cased alias.
            KLMDeviceType deviceType = new KLMDeviceType();
            deviceType.setDeviceGroupTypeName(KLMDeviceType.DeviceGroupTypes.CLIENT.name());
            deviceType.setBaseDeviceFamily(KLMDeviceType.BaseDeviceFamily.GENERIC.ordinal());
            deviceType.setName(name);
            deviceType.setRoleName(name);
            deviceType.setDeviceGroupTypeName(KLMDeviceType.DeviceGroupTypes.CLIENT.name());

            DeviceMetadata deviceCreds = new DeviceMetadata();
            deviceCreds.setDeviceGroupFamily(KLMDeviceType.BaseDeviceFamily.GENERIC.getFamilyName());
            deviceCreds.setDeviceGroupType(KLMDeviceType.DeviceGroupTypes.CLIENT.name());

            // Unlike the other service calls, createDeviceType gets a session whose credentials
            // give the group family and type.
            KMIPUserSession session = new KMIPUserSession();
            session.setCreds(deviceCreds);

            createdDevice = deviceService.createDeviceType(session, deviceType);

            // A separate ClientService is fetched here, while rollback uses the shared field.
            ClientService clientSvc = ServiceFactory.getClientService();
            KLMClient client = new KLMClient();
            client.setName(createdDevice.getName());
            client.setType(KLMClient.TYPE_KMIP);
            client.setDeviceTypeUUID(deviceType.getInstanceId());
            createdClient = clientSvc.addClient(client);                

            KLMClientKeyCertRelation clientKeyCertRelation = new KLMClientKeyCertRelation();

            clientKeyCertRelation.setClientUUID(client.getUuid());
            clientKeyCertRelation.setKeyCertUUID(uuid);

            // Stores a SHA256 hash of the certificate signature with the relation, tying the
            // client to the imported certificate's UUID.
            byte[] certHash = new Crypto().calculateHashValue(certificate.getCertificateMaterial().getSignature(), "SHA256");

            clientKeyCertRelation.setKeyCertHash(certHash);
            
            clientSvc.addClientKeyCertRelation(clientKeyCertRelation);   
            return 0; //success
        } catch (KLMException e) {
            debug.trace("server", CLASS_NAME, METHOD_NAME, e);

            try {
                if (createdDevice != null) {
                    deviceService.deleteDeviceType(null, createdDevice.getInstanceId(), true);
                }

                if (createdClient != null) {
                    clientService.deleteClient(createdClient.getUuid());
                }
            } catch (KLMException e1) {
                debug.trace("server", CLASS_NAME, METHOD_NAME, "Failed in rollback" + e1);
            }
        }

        // Reached only after a KLMException and the rollback attempt.
        return -1;
}
}
