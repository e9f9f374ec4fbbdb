package com.ibm.tklm.server.api;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

/**
 * Wraps the server's JCEKS truststore file; every change is written back to disk at once.
 */
public class TrustStore implements KLMResource {

	static final long serialVersionUID = 1;

	public static final String DEFAULT_TKLM_TRUSTSTORENAME = "tklmTruststore.jceks";
	public static final String DEFAULT_TKLM_TRUSTSTORETYPE = "JCEKS";
	public static final String DEFAULT_PROVIDER = TKLMUtil.DEFAULT_KEY_STORE_PROVIDER;

	private static final String CLASS_NAME = TrustStore.class.getName();
	private static final PropertyResource nlsMessages = new PropertyResource("com.ibm.tklm.messages.");
	private static final KMSDebug debug = APIUtil.getDebug();

	/**
	 * Always the fixed file name under the keystore directory; the constructor and save() both use
	 * this path.
	 */
	private String trustStorePath = EncryptionManager.getKeystoreDir() + File.separator + DEFAULT_TKLM_TRUSTSTORENAME;
	private java.security.KeyStore trustStore;

    /**
     * This constructor loads the truststore object and all of its certificate entries
     * from the truststore file.
     *
     * @throws KLMException
     */
    public TrustStore() throws KLMException {
    	// Loads the whole truststore once; a missing or unreadable file fails construction instead
    	// of giving an empty store.
    	try {
			trustStore = KeyStore.getInstance(DEFAULT_TKLM_TRUSTSTORETYPE, DEFAULT_PROVIDER);
	        FileInputStream trustStoreFileStream = new FileInputStream(trustStorePath);
	        // Uses the common keystore TrustStore class, fully qualified because it shares this
	        // class's simple name. The same password must be used in save().
	        trustStore.load(trustStoreFileStream, com.ibm.tklm.common.keystore.TrustStore.getPassword());
	        trustStoreFileStream.close();
		} catch (KeyStoreException ksex) {
			debug.trace("klmapi", CLASS_NAME, "TrustStore", "Could not create truststore instance for type: " + DEFAULT_TKLM_TRUSTSTORETYPE); //$NON-NLS-1$ //$NON-NLS-2$
			throw new KLMException(ksex);
		} catch (NoSuchProviderException nspex) {
			debug.trace("klmapi", CLASS_NAME, "TrustStore", "Could not create truststore instance with provider: " + DEFAULT_PROVIDER); //$NON-NLS-1$ //$NON-NLS-2$
			throw new KLMException(nspex);
		} catch (IOException ioex) {
			debug.trace("klmapi", CLASS_NAME, "TrustStore", "Could not open truststore file: " + trustStorePath); //$NON-NLS-1$ //$NON-NLS-2$
			throw new KLMException(ioex);
		} catch (GeneralSecurityException gsex) {
			debug.trace("klmapi", CLASS_NAME, "TrustStore", "Key security constraints violated."); //$NON-NLS-1$ //$NON-NLS-2$
			throw new KLMException(gsex);
		}
    	if (trustStore == null) {
			throw new KLMException(nlsMessages.getString("CTGKM0518E")); //$NON-NLS-1$
		}
    }

    /**
     * This method saves the truststore to the disk
     * @throws KLMException 
     */
    public void save() throws KLMException {
    	try {
    		FileOutputStream trustStoreFileStream = new FileOutputStream(trustStorePath);
    		trustStore.store(trustStoreFileStream, com.ibm.tklm.common.keystore.TrustStore.getPassword());
    		trustStoreFileStream.close();
		} catch (KeyStoreException ksex) {
			debug.trace("klmapi", CLASS_NAME, "TrustStore", "Could not write truststore file of type: " + DEFAULT_TKLM_TRUSTSTORETYPE); //$NON-NLS-1$ //$NON-NLS-2$
			throw new KLMException(ksex);
		} catch (IOException ioex) {
			debug.trace("klmapi", CLASS_NAME, "TrustStore", "Could not open truststore file: " + trustStorePath); //$NON-NLS-1$ //$NON-NLS-2$
			throw new KLMException(ioex);
		} catch (GeneralSecurityException gsex) {
			debug.trace("klmapi", CLASS_NAME, "TrustStore", "Key security constraints violated."); //$NON-NLS-1$ //$NON-NLS-2$
			throw new KLMException(gsex);
		}
    	if (trustStore == null) {
			throw new KLMException(nlsMessages.getString("CTGKM0518E")); //$NON-NLS-1$
		}
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return trustStore.toString();
    }

    /* (non-Javadoc)
     * @see com.ibm.tklm.server.api.KLMResource#getResourceName()
     */
    public String getResourceName() {
        return "TKLM internal trust store"; //$NON-NLS-1$
    }

	/**
	 * This method returns the certificate stored in the truststore with a
	 * given alias as trusted certificates.
	 * 
	 * @param alias a String object that represents the name of a certificate
	 */
	public X509Certificate getCertificate(String alias) throws KLMException {
        try {
            return (X509Certificate)trustStore.getCertificate(alias);
        }
        catch(KeyStoreException ex) {
            debug.trace("keystore", CLASS_NAME, "getCertificate", ex); //$NON-NLS-1$ //$NON-NLS-2$
            throw new KLMException(ex);
        }
	}

	/**
	 * This method returns all the trusted certificates in the truststore as a sorted map.
	 * @throws KLMException 
	 */
    @SuppressWarnings("unchecked")
    public Map<String, X509Certificate> getCertificates() throws KLMException {
        // TreeMap keeps aliases in sorted order whatever order the keystore enumerates them in.
        Map<String, X509Certificate> map = new TreeMap<String, X509Certificate>();
        try {
            Enumeration<String> aliases = trustStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                // Key entries are skipped; only trusted certificate entries are returned.
                if (alias != null && trustStore.isCertificateEntry(alias)) {
                    map.put(alias, getCertificate(alias));
                }
            }
            return map;

        }
        catch (KeyStoreException ex) {
            debug.trace("keystore", CLASS_NAME, "getCertificates", ex); //$NON-NLS-1$ //$NON-NLS-2$
            throw new KLMException(ex);
        }
    }

    /**
	 * This method adds a certificate entry in the truststore and saves it.
	 * @param alias a String object that represents the name of a certificate
	 * @param cert the issued certificate
	 * @throws KLMException
	 */
	public void setCertificate(String alias, X509Certificate cert) throws KLMException {
	    String METHOD_NAME = "setCertificate"; //$NON-NLS-1$
	    try {
	        // Replaces any existing certificate entry under the same alias.
	        trustStore.setCertificateEntry(alias, cert);
	        save(); // always save the truststore after modification
	    }
	    catch(KeyStoreException ex) {
	        debug.trace("keystore", CLASS_NAME, "setCertificate", ex); //$NON-NLS-1$ //$NON-NLS-2$
	        try {
	            // Removes the alias from memory so a later save() does not write it, unless it holds a key entry.
	            if (!trustStore.isKeyEntry(alias)) {
	                trustStore.deleteEntry(alias);
	            }
	        } catch (KeyStoreException ex2) {
	            debug.trace("keystore", CLASS_NAME, "setCertificate", ex2); //$NON-NLS-1$ //$NON-NLS-2$
	        }
	        throw new KLMException("CTGKM0592E", new Object[] { alias });
	    }
	}

	/**
	 * This method removes a certificate entry from the truststore.
	 * It throws an exception when the entry with the given alias is not
	 * found in the truststore or if the entry is a key entry and not a
	 * certificate entry.
	 * @param alias a String object that represents the name of a certificate
	 * @throws KLMException
	 */
	public void deleteCertificate(String alias) throws KLMException {
	    try {
	        // This is false both for an unknown alias and for a key entry, so either case is
	        // rejected with the same message.
	        if (!trustStore.isCertificateEntry(alias)) {
	            throw new KLMException("CTGKS0536E", new Object[] { alias }); //$NON-NLS-1$
	        }
	        // The entry leaves memory before save(), so a failed save still leaves it gone in this
	        // instance.
	        trustStore.deleteEntry(alias);
	        save(); // always save the truststore
	  	}
	    catch (KeyStoreException ex) {
			debug.trace("keystore", CLASS_NAME, "deleteCertificate", "Failed to delete trusted certificate=" + alias); //$NON-NLS-1$ //$NON-NLS-2$
			throw new KLMException(ex);
	    }
	}
}
