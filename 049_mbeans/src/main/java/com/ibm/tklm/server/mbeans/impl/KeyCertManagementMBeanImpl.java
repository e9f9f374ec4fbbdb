/*
 * Exposes certificate and key management as an MBean. It turns string-typed management arguments
 * into the value objects and ints that CertificateOperationService and KeyOperationService expect,
 * then calls the two services fetched at construction. Numeric strings are parsed with
 * Integer.valueOf, and parse failures are rethrown as KLMException; key store names are wrapped in
 * a KLMKeyStore that carries only the name. Certificate requests follow a fixed order:
 * createOutputFile reserves a new empty file, the service builds the CSR, and writeBase64File
 * overwrites that file with PEM-style text; the file is deleted if a KLMException occurs after it
 * was created. Alias lookups for raw key and certificate material go to the data store from
 * APIUtil instead of the services.
 */
package com.ibm.tklm.server.mbeans.impl;

import com.ibm.misc.BASE64Encoder;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMClientCertificate;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.KLMUserSession;
import com.ibm.tklm.common.vobjects.KeyGroupGenStatus;
import com.ibm.tklm.common.vobjects.KeyOpStatus;
import com.ibm.tklm.common.vobjects.TklmSearchParameters;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.KeyOperationService;
import com.ibm.tklm.server.api.ServiceFactory;
import com.ibm.tklm.server.api.spi.impl.APIUtil;
import com.ibm.tklm.server.mbeans.KeyCertManagementMBean;
import com.ibm.websphere.management.RuntimeCollaborator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class KeyCertManagementMBeanImpl extends RuntimeCollaborator implements KeyCertManagementMBean {
	
	/**
	 * Message identifiers for KLMException: the first is used when an output file is already
	 * present, the second when creating or writing it fails, with the path and the I/O message as
	 * inserts.
	 */
	private static final String EXCPT_FILE_ALREADY_EXISTS = 	"CTGKM0640E";
	private static final String EXCPT_FILE_WRITE_ERROR = 		"CTGKM0641E";
	
    private final static String CLASS_NAME = KeyCertManagementMBeanImpl.class.getName();
    private static KMSDebug debug = KMSDebug.getDebug();
	
    /**
     * Both services are obtained once in the constructor and used by every call; most calls pass
     * null as the first argument, which in getToBeExpiredCertificates is typed KLMUserSession.
     */
    private CertificateOperationService certOpService;
    private KeyOperationService keyOpService;
    /**
     * Holds the same value as CLASS_NAME; exportCertificate uses it as its trace source.
     */
    private String className;
    
	public KeyCertManagementMBeanImpl() throws KLMException {
		super();
		className = KeyCertManagementMBeanImpl.class.getName();
		// If either factory call throws, the KLMException leaves the constructor and the bean is
		// not created.
		certOpService = ServiceFactory.getCertOperationService(); 
		keyOpService = ServiceFactory.getKeyOperationService();
	}

    /* (non-Javadoc)
     * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#generateSelfSignedCertificate(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
	@Override
	public void generateSelfSignedCertificate(String alias, String subjectDn,
			String organisation, String orgUnit, String city, String state,
			String country, String sanName,
			String keyAlgo, String keySize, String keystoreName, String signatureAlgo)
			throws KLMException {
		
		int iKeySize = 0;
		KLMKeyStore keystore = new KLMKeyStore();
		keystore.setKeyStoreName(keystoreName);
		
		// A null or non-numeric keySize, such as "2048b", makes Integer.valueOf throw
		// NumberFormatException, which is rethrown as a KLMException carrying only its message
		// before the service is called.
		try {
			iKeySize = Integer.valueOf(keySize);
		} catch (NumberFormatException e) {
			throw new KLMException(e.getLocalizedMessage());
		}
		// The KLMKeyStore passed here carries only the name set above.
		certOpService.generateSelfSignedCertificate(null, alias, subjectDn, organisation, city, orgUnit, state,
				country, sanName, keyAlgo, iKeySize, keystore, signatureAlgo);
	}

    /*
     * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#generateCertificateRequest(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public String generateCertificateRequest(String alias, String subjectDN, String organization, 
    		String orgUnit, String city, String state, String country, String sanName,
    		String keyAlgo, String keySize, String keyStoreName, String outputFileName,
    		String sigAlgo) throws KLMException {

        // Declared outside the try so the catch can delete a file this call created; it stays null
        // when createOutputFile fails, so an existing file with the same name is never deleted.
        File outputFile = null;
        
        try {
            KLMKeyStore keyStore = new KLMKeyStore();
            keyStore.setKeyStoreName(keyStoreName);

            int iKeySize = 0;
            try {
                // The key size is parsed before any file is created, so a bad size such as "abc"
                // fails without leaving a file behind; here the NumberFormatException itself is
                // wrapped.
                iKeySize = Integer.valueOf(keySize);
            } catch (NumberFormatException e) {
                throw new KLMException(e);
            }

            // Create the output file.
            outputFile = createOutputFile(outputFileName, subjectDN);
            
            // The key store name is passed both as a plain string and inside the KLMKeyStore.
            byte[] csrBytes = certOpService.generateCertRequest(null, alias, subjectDN,
            		keyStoreName, organization, orgUnit, city, state,
            		country, sanName, keyAlgo, iKeySize, keyStore, sigAlgo);
            debug.trace("klmmbean", CLASS_NAME, "generateCertificateRequest", "CSR size = " + csrBytes.length + " bytes");

            try {
               // On success the path of the written file is returned; the inner catch only
               // rethrows, so the outer catch still runs its cleanup.
               String fullPath = writeBase64File(outputFile, csrBytes, "CERTIFICATE REQUEST");
               return fullPath;
            } catch (KLMException ke) {
               throw ke;
            }
        } catch (KLMException e) {
            // Make sure we delete the bad certificate request file.
            if (outputFile != null) {
                debug.trace("klmmbean", CLASS_NAME, "generateCertificateRequest", "An error occurred, deleting created output file " + outputFile.getPath());
                outputFile.delete();
            }

            throw e;
        }
    }
    
    /**
     * Reserves a new, empty output file and returns it; an existing file is never overwritten.
     */
    private File createOutputFile(String outputFileName, String subjectDN) throws KLMException {
        File outputFile = null;
        String fileName = outputFileName;
        
        // With no name given, a default is built from the current time as twelve digits in
        // yyMMddHHmmss form, then a hyphen, the subject DN and ".csr"; DN "CN=a" gives twelve
        // digits followed by "-CN=a.csr", with the DN characters used as they are.
        if (fileName == null || fileName.trim().length() == 0) {
        	String dateTime = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
        	fileName = dateTime + '-' + subjectDN + ".csr";
        }
        outputFile = new File(fileName);

        // Relative names are placed under the TKLM root directory.
        String baseDir = TKLMUtil.TKLM_ROOT;
        // A relative name such as "req.csr" becomes TKLM_ROOT/req.csr, while an absolute name is
        // used unchanged; the default name is always relative, so it always lands under TKLM_ROOT.
        if (!outputFile.isAbsolute()) {
        	outputFile = new File(baseDir, fileName);
        }
        
        // Get the path of the output file.
        String fileFullPath = outputFile.getPath();
        debug.trace("klmmbean", CLASS_NAME, "createOutputFile", "fileName \"" + outputFileName + "\", TKLM_HOME \"" + baseDir + "\" to output path \"" + fileFullPath);
        
        // The existence check comes before any write, so an existing file is reported with
        // CTGKM0640E and left untouched.
        if (outputFile.exists()) {
            debug.trace("klmmbean", CLASS_NAME, "createOutputFile", "Output filename \"" + fileFullPath + "\" already exists");
            throw new KLMException(EXCPT_FILE_ALREADY_EXISTS, new Object[] {fileFullPath}, null);
        }
        
        try {
            // Opening and closing a FileWriter creates the file empty on disk, which also shows
            // that the path is writable; a failure becomes CTGKM0641E with the path and the I/O
            // message.
            FileWriter fw = new FileWriter(outputFile);
            fw.close();
        } catch (IOException e) {
            debug.trace("klmmbean", CLASS_NAME, "createOutputFile", "Error creating output filename \"" + fileFullPath + "\"", e);
            throw new KLMException(EXCPT_FILE_WRITE_ERROR, new Object[] {fileFullPath, e.getLocalizedMessage()}, e);
        }
        
        return outputFile;
    }
    
    /**
     * Writes data as Base64 text between BEGIN and END marker lines named by type, so type
     * "CERTIFICATE REQUEST" gives "-----BEGIN CERTIFICATE REQUEST-----", and returns the file's
     * path; the FileWriter replaces any content already in the file.
     */
    private String writeBase64File(File file, byte[] data, String type) throws KLMException {

        String fileFullPath = file.getPath();
        int linesWritten = 0;
        // Every written line ends with the platform separator, so the file uses CRLF on Windows
        // and LF elsewhere.
        String newline = System.getProperty("line.separator");

        try {
            FileWriter fw = new FileWriter(file);
            BASE64Encoder encoder = new BASE64Encoder();
            
            // Mimic OpenSSL output format.
            // The encoder already wraps its output into lines, so the
            // encoded string is split and written line by line.

            // First line
            fw.write("-----BEGIN " + type + "-----");
            fw.write(newline);
            
            // Base64 data (get it as a string and break it up by line)
            String allLines = encoder.encode(data);
            // Splitting on runs of CR and LF drops the encoder's own line breaks and any empty
            // lines, so "AAAA\r\nBBBB\r\n" becomes two lines, each then ended with the platform
            // separator.
            String[] lines = allLines.split("[\\r\\n]+");
            for (String line : lines) {
                fw.write(line);
                fw.write(newline);
                // The count is used only in the trace message below.
                linesWritten++;
            }

            // Trailing line
            fw.write("-----END " + type + "-----");
            fw.write(newline);

            fw.close();
            
            // Debug
            debug.trace("klmmbean", CLASS_NAME, "writeBase64File", "Wrote " + linesWritten + " lines of data to " + fileFullPath);
        } catch (IOException e) {
            debug.trace("klmmbean", CLASS_NAME, "writeBase64File", "Error creating output filename \"" + fileFullPath + "\"", e);
            // An I/O failure at any write becomes CTGKM0641E with the path and the message;
            // generateCertificateRequest then deletes the file.
            throw new KLMException(EXCPT_FILE_WRITE_ERROR, new Object[] {fileFullPath, e.getLocalizedMessage()}, e);
        }
        
        return fileFullPath;
    }
    
	/**
	 * This method is used to import an existing certificate under a given alias.
	 * 
	 * @param certData
	 *            the certificate data.
	 * @param certType
	 *            the type of certificate.
	 * @param certAlias
	 *            a unique alias for the certificate
	 * @param certKeyStoreName
	 *            The key store name for the certificate private key.
	 * @param certKeyStorePassword
	 *            The key store password for the certificate private key.
	 * @return the result returned by the certificate service.
	 */
	@Override
	public String importCertificate(String certData, String certType,
			String certAlias, String certKeyStoreName, String certKeyStorePassword)
			throws KLMException {
		// Only the alias is set on the certificate and only the name on the key store; the
		// certificate data, type and password go to the service as separate arguments.
		KLMCertificate cert = new KLMCertificate();
		cert.setAlias(certAlias);
		
		KLMKeyStore keyStore = new KLMKeyStore();
		keyStore.setKeyStoreName(certKeyStoreName);
		
		return certOpService.importCertificate(null, certData, certType, cert, keyStore, certKeyStorePassword);
	}

	/**
	 * This method is used to import a trusted certificate under a given
	 * alias.
	 * 
	 * @param certPath
	 *            the pathname where the certificate file is located.
	 * @param certScope
	 *            the scope where the certificate will be assigned to.
	 * @param certAlias
	 *            a unique alias for the certificate
	 * @return the result returned by the certificate service.
	 */
	@Override
	public String importTrustedCertificate(String certPath, String certScope,
			String certAlias) throws KLMException {
		// The path is handed to the service as a string; this bean neither opens nor checks the
		// file.
		KLMCertificate cert = new KLMCertificate();
		cert.setAlias(certAlias);
		return certOpService.importTrustedCertificate(certPath, certScope,
				cert);
	}

    /* (non-Javadoc)
     * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#searchTrustedCertificates(java.lang.String)
     */
    @Override
    public Collection<KLMCertificate> searchTrustedCertificates(String name) throws KLMException {
        return certOpService.searchTrustedCertificates(null, name);
    }

    /* (non-Javadoc)
     * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#deleteTrustedCertificate(java.lang.String)
     */
    @Override
    public void deleteTrustedCertificate(String alias) throws KLMException {
    	certOpService.deleteTrustedCertificate(alias);
    }

    /* (non-Javadoc)
     * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#searchCertificates(KLMCertificate)
     */
    @Override
    public Collection<KLMCertificate> searchCertificates(KLMCertificate collection) throws KLMException {
        // The same fixed arguments, 1 and 2000, are passed here and in
        // searchCertificatesWithPrivateKey.
        return certOpService.searchCertificates(null, collection, 1, 2000);
    }

	/* (non-Javadoc)
	 * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#searchCertificate(java.lang.String)
	 */
    @Override
    public KLMCertificate searchCertificate(String alias) throws KLMException {
        return certOpService.searchCertificate(null, alias);
    }

    @Override
    public KLMCertificate searchCertificate(String alias, String keyStoreName) throws KLMException {
    	// This form scopes the lookup to a key store by wrapping its name, whereas the
    	// one-argument form passes only the alias.
    	KLMKeyStore keyStore = new KLMKeyStore();
    	keyStore.setKeyStoreName(keyStoreName);
    	return certOpService.searchCertificate(null, alias, keyStore);
	}
    
    /* (non-Javadoc)
	 * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#updateCertificate(java.lang.String, com.ibm.tklm.common.vobjects.KLMCertificate)
	 */
    @Override
    public void updateCertificate(String alias, KLMCertificate cert) throws KLMException {
        certOpService.updateCertificate(null, alias, cert); 
    }
    
    /**
     * Exports a certificate to file
     */
    @Override
    public String exportCertificate(String file, String encoding, String password)
            throws KLMException
            {
        String newFileName = null;
        // A relative name such as "cert.pem" is resolved under TKLM_ROOT and made absolute, while
        // an absolute name is kept as given; the resolved path is what the existence check uses,
        // what the service writes to and what is returned.
        File f = new File(file);
        if (!f.isAbsolute()) {
            newFileName = TKLMUtil.TKLM_ROOT;

            debug.trace("klmapi", className, "exportCertificate", "file is not absolute, we base it on tklm home directory, which is " + newFileName);

            f = new File(newFileName, file);
            newFileName = f.getAbsolutePath();
            debug.trace("klmapi", className, "exportCertificate", "will create certificate file at " + newFileName);

            f = new File(newFileName);
        } else { // absolute path is used as given
            newFileName = file;
        }
        // Existing files are not overwritten.
        if (f.exists()) {
            throw new KLMException("CTGKM0571E", new Object[] { newFileName });
        }

        // Only the resolved file name, encoding and password reach the service, and the existence
        // check above is a separate step from this write.
        certOpService.exportCertificate(null, newFileName, encoding, password);

        return newFileName;
    }

    /* (non-Javadoc)
     * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#destroyCertificate(com.ibm.tklm.common.vobjects.KLMCertificate)
     */
    @Override
    public void destroyCertificate(KLMCertificate cert) throws KLMException {
        certOpService.destroyCertificate(null, cert); 
    }

    /* (non-Javadoc)
     * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#generateKey(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
	@Override
	public void generateKey(String alias, String keyAlgo, String keySize, String keyStoreName) throws KLMException {
        // Always throws UnsupportedOperationException without touching either service.
        throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#generateKeys(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public KeyOpStatus generateKeys(String keyAlgorithm, String keyAlias, String keyGroup, String numberOfKeys, String keyStoreName) throws KLMException {
		KLMKeyStore keyStore = new KLMKeyStore();
		keyStore.setKeyStoreName(keyStoreName);

		int iNumberOfKeys = 0;
		// A null count selects the single-key generateKey call, which takes no count; any other
		// value must parse as an int, so "5" passes 5 while "five" is rethrown as a KLMException.
		if (numberOfKeys == null) {
			return keyOpService.generateKey(null, keyAlgorithm, keyAlias, keyGroup, keyStore);
		} else {
			try {
				iNumberOfKeys = Integer.valueOf(numberOfKeys);
			} catch (NumberFormatException e) {
				throw new KLMException(e.getLocalizedMessage());
			}
			return keyOpService.generateKeys(null, keyAlgorithm, keyAlias, keyGroup, iNumberOfKeys, keyStore);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#generateKeyGroup(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public KeyGroupGenStatus generateKeyGroup(String keyAlgorithm, String keyAlias, String keySize, String numberOfKeys, String keyGroup) throws KLMException {
		int iNumberOfKeys;
		// A null count returns null without calling the service, so callers must handle a null
		// status; keySize stays a string and is passed on unparsed.
		if (numberOfKeys == null) {
			return null;
		} else {
			try {
				iNumberOfKeys = Integer.valueOf(numberOfKeys);
			} catch (NumberFormatException e) {
				throw new KLMException(e.getLocalizedMessage());
			}
			return keyOpService.generateKeyGroup(null, keyAlgorithm, keyAlias, keySize, iNumberOfKeys, keyGroup);
		}
	}

	/**
	 * Imports a symmetric key.
	 * 
	 * @param keyStoreName
	 *            the key store name.
	 * @param aliasName
	 *            the alias name to give to the key.
	 * @param pemData
	 *            the key data.
	 * @param passwordData
	 *            the password protecting the key data.
	 * @param pemFormat
	 *            the format of the key data.
	 * @param label
	 *            the key label.
	 * @return a key import status object.
	 * @throws KLMException
	 */
	@Override
	public KeyOpStatus importSecretKey(String keyStoreName, String aliasName, String pemData, String passwordData, String pemFormat, String label) throws KLMException {
		// The two importSecretKey overloads differ only in what they forward: this one passes the
		// PEM data, password, format and label, and the other passes raw key data and an
		// algorithm.
		KLMKeyStore keyStore = new KLMKeyStore();
		keyStore.setKeyStoreName(keyStoreName);
		return keyOpService.importSecretKey(null, keyStore, aliasName, pemData, passwordData, pemFormat, label);
	}

	/**
	 * Imports a secret key.
	 * 
	 * @param keyStoreName
	 *            the key store name.
	 * @param aliasName
	 *            the alias name to give to these new keys.
	 * @param keyData
	 *            the key data.
	 * @param algorithm
	 *            the key algorithm.
	 * @return a key import status object.
	 * @throws KLMException
	 */
	@Override
	public KeyOpStatus importSecretKey(String keyStoreName, String aliasName,
			String keyData, String algorithm) throws KLMException {
		KLMKeyStore keyStore = new KLMKeyStore();
		keyStore.setKeyStoreName(keyStoreName);
		return keyOpService.importSecretKey(null, keyStore, aliasName, keyData, algorithm);
	}
    
    @Override
    public void importPrivateKey(String keyStoreName, String pemData, String passwordData, String pemFormat, String label)
    		throws KLMException {
    	KLMKeyStore keyStore = new KLMKeyStore();
    	keyStore.setKeyStoreName(keyStoreName);
    	// The password is handed to the service as a char array.
    	keyOpService.importPrivateKey(null, keyStore, pemData, passwordData.toCharArray(), pemFormat, label);
    }

	/**
	 * This method is used to export a Secret Key.
	 * 
	 * @param alias
	 *            the name for the Secret Key
	 * @param enc
	 *            the format to use for the export operation
	 * @param keyGroupName
	 *            the key store name
	 * @param outputFile
	 *            the output for the base 64 data to be written to
	 * @throws KLMException
	 */
	@Override
	public void exportSecretKey(String alias, String enc, String keyGroupName,
			String outputFile) throws KLMException {
        // The parameter named keyGroupName is used as the key store name, and the output file name
        // goes to the service without being resolved under TKLM_ROOT as exportCertificate does.
        KLMKeyStore keyStore = new KLMKeyStore();
        keyStore.setKeyStoreName(keyGroupName);
        keyOpService.exportSecretKey(null, alias, enc, keyStore, outputFile);
	}

	/**
	 * This method is used to export a Private Key.
	 * 
	 * @param alias
	 *            the name for the Private Key
	 * @param keyGroupName
	 *            the key store name
	 * @param enc
	 *            the format to use for the export operation
	 * @param outputFile
	 *            the output for the base 64 data to be written to
	 * @throws KLMException
	 */
	@Override
	public void exportPrivateKey(String alias, String keyGroupName, String enc,
			String outputFile) throws KLMException {
        KLMKeyStore keyStore = new KLMKeyStore();
        keyStore.setKeyStoreName(keyGroupName);
		// Same argument handling as exportSecretKey, with the key store placed before the encoding
		// in the service call.
		keyOpService.exportPrivateKey(null, alias, keyStore, enc, outputFile);
	}

    /* (non-Javadoc)
     * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#destroyKey(com.ibm.tklm.common.vobjects.KLMKey)
     */
    @Override
    public void destroyKey(KLMKey key) throws KLMException {
        keyOpService.destroyKey(null, key); 
    }

	/* (non-Javadoc)
	 * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#searchKey(java.lang.String)
	 */
	@Override
	public KLMKey searchKey(String alias) throws KLMException {
		return keyOpService.searchKey(null, alias);
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#searchKeys(com.ibm.tklm.common.vobjects.KLMKey)
	 */
	@Override
	public Collection searchKeys(KLMKey keyFilter) throws KLMException {
        // The alias lookup is taken only when alias and key store name are both set and the device
        // type is -1; any other filter goes to the filter search. The key store passed carries the
        // name and UUID copied from the filter.
        if (keyFilter.getAlias() != null && keyFilter.getKeyStoreName() != null && keyFilter.getDeviceType() == -1) {
            KLMKeyStore klmKeyStore = new KLMKeyStore();
            klmKeyStore.setKeyStoreName(keyFilter.getKeyStoreName());
            klmKeyStore.setKeyStoreUuid(keyFilter.getKeyStoreUuid());

            return keyOpService.searchKeys(null, keyFilter.getAlias(), klmKeyStore);
        } else {
            return keyOpService.searchKeys(null, keyFilter);
        }
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#updateKey(java.lang.String, com.ibm.tklm.common.vobjects.KLMKey)
	 */
    @Override
    public void updateKey(String alias, KLMKey key) throws KLMException {
        keyOpService.updateKey(null, alias, key); 
    }

	/* (non-Javadoc)
	 * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#getKeyCountInGroup(java.lang.String, java.lang.String)
	 */
	@Override
	public Integer getKeyCountInGroup(String alias, String keyAlgo) throws KLMException {
		return new Integer(keyOpService.getKeyCountInGroup(null, alias, keyAlgo));
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#getKeyCountInStore(java.lang.String, java.lang.String, java.lang.Integer, java.lang.String)
	 */
	@Override
	public Integer getKeyCountInStore(String alias, String keyStoreName, Integer searchType, String keyAlgo) throws KLMException {
		// Same as the five-argument form below with a null UUID.
		return new Integer(
			keyOpService.getKeyCountInStore(null, alias, keyStoreName, searchType, keyAlgo, null));
	}
	
	@Override
	public Integer getKeyCountInStore(String alias, String keyStoreName, Integer searchType, String keyAlgo, String UUID) throws KLMException {
		return new Integer(keyOpService.getKeyCountInStore(null, alias, keyStoreName, searchType, keyAlgo, UUID));
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#getKeysInGroup(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public List getKeysInGroup(String keyGroup, String keyAlgo, String numberOfKeys) throws KLMException {
		// Integer.valueOf throws NumberFormatException for null as well as for text such as "ten",
		// so either becomes a KLMException and the initial -1 is never passed on.
		int iNumberOfKeys = -1;
		try {
			iNumberOfKeys = Integer.valueOf(numberOfKeys);
		} catch (NumberFormatException e) {
			throw new KLMException(e.getLocalizedMessage());
		}
		return keyOpService.getKeysInGroup(null, keyGroup, keyAlgo, iNumberOfKeys);
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#getKeysInStore(java.lang.String, java.lang.String, java.lang.Integer, java.lang.String, java.lang.String)
	 */
	@Override
	public List getKeysInStore(String alias, String keyStoreName,
			Integer searchType, String keyAlgo, String numberOfKeys) throws KLMException {
		int iNumberOfKeys = -1;
		try {
			iNumberOfKeys = Integer.valueOf(numberOfKeys);
		} catch (NumberFormatException e) {
			throw new KLMException(e.getLocalizedMessage());
		}
		// Passes null for the UUID; the overload below forwards a caller-supplied UUID and parses
		// the count the same way.
		return keyOpService.getKeysInStore(null, alias, keyStoreName, searchType, keyAlgo, iNumberOfKeys, null);
	}
	
	@Override
	public List getKeysInStore(String alias, String keyStoreName,
			Integer searchType, String keyAlgo, String numberOfKeys, String UUID) throws KLMException {
		int iNumberOfKeys = -1;
		try {
			iNumberOfKeys = Integer.valueOf(numberOfKeys);
		} catch (NumberFormatException e) {
			throw new KLMException(e.getLocalizedMessage());
		}
		return keyOpService.getKeysInStore(null, alias, keyStoreName, searchType, keyAlgo, iNumberOfKeys, UUID);
	}
	
	@Override
	public List getToBeExpiredCertificates(Integer days, String alias, Integer flag) throws KLMException {
		// The casts on the null arguments select the service overload, since the last argument is
		// typed String here while the String[] overload below takes several certificate aliases;
		// days is unboxed with intValue.
		return certOpService.getToBeExpiredCertificates((KLMUserSession)null, days.intValue(), alias, flag, (String)null);
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#getToBeExpiredCertificates(java.lang.Integer, java.lang.String, java.lang.Integer, java.lang.String)
	 */
	@Override
	public List getToBeExpiredCertificates(Integer days, String alias, Integer flag,	String certificateAlias) throws KLMException {
		return certOpService.getToBeExpiredCertificates((KLMUserSession)null, days.intValue(), alias, flag, certificateAlias);
	}

	/* (non-Javadoc)
	 * @see com.ibm.tklm.server.mbeans.KeyCertManagementMBean#getToBeExpiredCertificates(java.lang.Integer, java.lang.String, java.lang.Integer, java.lang.String[])
	 */
	@Override
	public List getToBeExpiredCertificates(Integer days, String alias, Integer flag, String[] certificateAliases) throws KLMException {
		return certOpService.getToBeExpiredCertificates((KLMUserSession)null, days.intValue(), alias, flag, certificateAliases);
	}
	
	/**
	 * This method searches for Certificates with a private key that match the
	 * given certificate.
	 * 
	 * @param collection
	 *                the certificate used as filter.
	 * @throws KLMException
	 *                 a general exception that indicates what happened while
	 *                 searching or getting a list of certificates.
	 */
    @Override
    public Collection<KLMCertificate> searchCertificatesWithPrivateKey(KLMCertificate collection) throws KLMException {
        return certOpService.searchCertificatesWithPrivateKey(null, collection, 1, 2000);
    }

    @Override
    public Collection<KLMCertificate> searchCertificatesByFilter(TklmSearchParameters params) throws KLMException {
        return certOpService.searchByFilter(null, params);
    }
    
    @Override
    public int countDevicesReferencingKey(KLMKey key) throws KLMException {
    	// Both device-count methods forward the key or certificate object as given, with null as
    	// the first argument.
    	return keyOpService.countDevicesReferencingKey(null, key);
    }

	@Override
	public int countDevicesReferencingCert(KLMCertificate cert) throws KLMException {
		return certOpService.countDevicesReferencingCert(null, cert);
	}
	
	/**
	 * This method creates a meta data object for the given Keystore.
	 * @param metaDataName the name of the MetaData object.
	 * @param metaDataKeyStoreName the name of the KeyStore.
	 * @param metaDataKey the key for the MetaData object.
	 * @param metaDataValue the value for the MetaData object.
	 * @throws KLMException
	 */
    @Override
    public void createKeyStoreEntryMetaData(String metaDataName, String metaDataKeyStoreName,
            String metaDataKey, String metaDataValue) throws KLMException {
        // Unlike most service calls here, this one takes no leading null argument.
        certOpService.createKeyStoreEntryMetaData(metaDataName, metaDataKeyStoreName, metaDataKey, metaDataValue);
    }

    /**
     * Adds a client certificate to the pending client certificate store.
     */
    @Override
    public String addPendingClientCert(KLMClientCertificate clientCert) throws KLMException {
        return certOpService.addPendingClientCert(null, clientCert);
    }

	/**
	 * Releases the keys held by the key operation service.
	 * 
	 * @throws KLMException
	 */
	@Override
	public void releaseKeys() throws KLMException {
        // Delegates with a null first argument; what gets released is decided by the key operation
        // service.
        keyOpService.releaseKeys(null);
    }

	/**
	 * Returns the key material stored under the given alias.
	 * 
	 * @param Vendor the alias to look up.
	 * @param Type "PRIVATE", "PUBLIC" or "SYMMETRIC"; anything else is treated as symmetric.
	 * @throws KLMException
	 */
	@Override
	public KLMKey[] getKeyMaterialByAlias(String Vendor, String Type) throws KLMException {
		// Starts as SYMMETRIC_KEY, so any Type other than the exact strings "PRIVATE" and "PUBLIC"
		// maps to a symmetric key; matching is case-sensitive, so "private" also yields
		// SYMMETRIC_KEY.
		ObjectType.ObjectTypes kType = ObjectType.ObjectTypes.SYMMETRIC_KEY;

		if (Type.equals("PRIVATE")) 
			kType = ObjectType.ObjectTypes.PRIVATE_KEY;
		else if (Type.equals("PUBLIC")) 
			kType = ObjectType.ObjectTypes.PUBLIC_KEY;
		else if (Type.equals("SYMMETRIC")) 
			kType = ObjectType.ObjectTypes.SYMMETRIC_KEY;

		// This lookup bypasses both services and goes straight to the data store from APIUtil, as
		// getCertificateMaterialByAlias does.
		return APIUtil.getDataStore().getKeyMaterialByAlias(Vendor, kType);
	}

	/**
	 * Returns the certificate material stored under the given alias.
	 * 
	 * @param Vendor the alias to look up.
	 * @throws KLMException
	 */
	@Override
	public KLMCertificate getCertificateMaterialByAlias(String Vendor) throws KLMException {
		return APIUtil.getDataStore().getCertificateMaterialByAlias(Vendor);
	}
}
