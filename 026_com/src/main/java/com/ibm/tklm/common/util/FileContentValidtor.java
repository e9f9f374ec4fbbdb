/*
 * Checks an uploaded file's contents against the kind its name suffix claims, through a shared
 * instance that getInstance creates on first use. validateContent picks one branch by suffix and
 * opens the file with the matching parser: JAR manifest, X.509 certificate, PKCS#10 request,
 * PKCS12 keystore or Kerberos keytab. It returns true only when that parse turns out the expected
 * way. Suffixes it does not know give false. In the first four parser branches, parse failures are
 * traced and turned into false rather than thrown.
 */
package com.ibm.tklm.common.util;

import com.ibm.security.krb5.internal.ktab.KeyTab;
import com.ibm.security.pkcs10.CertificationRequest;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

public class FileContentValidtor 
{
	private final String CLASS_NAME = this.getClass().getCanonicalName();
	public static FileContentValidtor instance = null;
	protected KMSDebug debug = KMSDebug.getDebug();

	
	private FileContentValidtor()
	{
	}
	
	/*************************************************************************
	 * This method constructs the Singleton instance
	 */
	public static FileContentValidtor getInstance()
	{
		// The unsynchronized check skips the lock once the instance exists. The second check
		// inside the lock stops two threads that both saw null from each creating an instance.
		if(instance == null)
		{
			synchronized (FileContentValidtor.class) 
			{
                if (instance == null)
                {
                	instance = new FileContentValidtor ();
                }
            }
		}
		return instance;
	}

	/*************************************************************************
	 * This method validate uploaded file
	 */

	public boolean validateContent(File file) throws KLMException{
		final String METHOD_NAME = "validateContent";		
		debug.entry("klmapi", CLASS_NAME, METHOD_NAME);

		boolean result = false;
		InputStream inFileStream = null;
		JarInputStream jis = null;

		// These suffixes have no leading dot, unlike the .p12, .pem and .keytab branches below, so
		// any name ending in these letters is matched.
		if(file.getName().endsWith("jar") || file.getName().endsWith("exp")) {
			try  {
				inFileStream = new FileInputStream(file);
				jis= new JarInputStream(inFileStream);
				// A JAR without a manifest gives null here. The NullPointerException that follows
				// is caught below and yields false.
				Manifest mf = jis.getManifest();
				Attributes attrs = mf.getMainAttributes();
				String value = attrs.getValue("Content-Type");
				debug.trace("klmapi", CLASS_NAME, METHOD_NAME,"value: "+ value);
				// Only these two Content-Type values, compared ignoring case, mark the archive as
				// accepted.
				if(value != null && ( value.equalsIgnoreCase("TKLM BACKUP") || value.equalsIgnoreCase("SKLM EXPORT")))
				{
					result = true;
					debug.trace("klmapi", CLASS_NAME, METHOD_NAME,"result: "+ result);
				}
			} catch (Exception ex) {
				debug.trace("server",CLASS_NAME, METHOD_NAME, "Failed to read Jar File while uploading");
				result = false;
			} finally {
				// If opening the file failed, the streams are still null and close throws. The
				// catch below only traces that, so the method still returns its result.
				try {
					inFileStream.close();
					jis.close();
				} catch (Exception e) {
					debug.trace("server",CLASS_NAME, METHOD_NAME,
							"Fail to close file outputstream while checking file content " + e);
				}
			}
		} else if(file.getName().endsWith("cer") || file.getName().endsWith("der") || file.getName().endsWith("crt")  ) 
		{
			try {
				inFileStream = new FileInputStream(file);
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				X509Certificate cert = (X509Certificate)cf.generateCertificate(inFileStream);
				// The X.509 factory must parse the bytes as a certificate, and the parsed
				// certificate must carry a serial number, for the file to be accepted.
				if( cert != null && cert.getSerialNumber()!=null)
				{
					result = true;
				}
			} catch (Exception ex) {
				debug.trace("server",CLASS_NAME, METHOD_NAME, "Failed to read Certificate File while uploading : " + ex);
				result = false;
			} finally {
				try {
					inFileStream.close();
				} catch (Exception e) {
					debug.trace("server",CLASS_NAME, METHOD_NAME,
							"Fail to close file outputstream while checking file content " + e);
				}
			}
		}else if(file.getName().endsWith("csr"))
		{
			try {
				inFileStream = new FileInputStream(file);
				int             numb = -1;
			    // The request is read with a single read call into a 102400-byte buffer. Only the
			    // bytes that call returns are filled in, and the rest of the buffer stays zero.
			    byte            bytes[] = new byte[102400];
			    
			    numb = inFileStream.read(bytes);
			    CertificationRequest cr = new CertificationRequest(bytes);
			    // Reaching this point means the constructor accepted the bytes without throwing,
			    // so a request that parses is accepted.
			    if(cr!=null)
			    {
			    	result = true;
			    }
			} catch (Exception ex) {
				debug.trace("server",CLASS_NAME, METHOD_NAME, "Failed to read CSR File while uploading : " + ex);
				result = false;
			} finally {
				try {
					inFileStream.close();
				} catch (Exception e) {
					debug.trace("server",CLASS_NAME, METHOD_NAME,
							"Fail to close file outputstream while checking file content " + e);
				}
			}		
		}else if(file.getName().endsWith(".p12"))
		{
			try {
				inFileStream = new FileInputStream(file);
				KeyStore ks = KeyStore.getInstance("PKCS12");
				// Loading uses a fixed password. The file is accepted only when loading fails with
				// an IOException that is caused by UnrecoverableKeyException or reports an
				// incorrect keystore password, which shows the bytes were read as PKCS12 but the
				// password did not match. Other failures give false.
				ks.load(inFileStream,"password".toCharArray());
			} catch (IOException ex) {
				debug.trace("server",CLASS_NAME, METHOD_NAME, "IOException while loading read Keystore file : " );
				if (ex.getCause() instanceof UnrecoverableKeyException
						|| (ex.getMessage() != null && ex.getMessage().contains("keystore password was incorrect")))
				{
					result = true;
				}
				else {
					result = false;
				}
			} catch (KeyStoreException e) {
				debug.trace("server",CLASS_NAME, METHOD_NAME, "Fail to read Keystore file : " );
				result = false;
			} catch (NoSuchAlgorithmException e) {
				debug.trace("server",CLASS_NAME, METHOD_NAME, "Fail to read Keystore file : " );
				result = false;
			} catch (CertificateException e) {
				debug.trace("server",CLASS_NAME, METHOD_NAME, "Fail to read Keystore file : " );
				result = false;
			} finally {
				try {
					inFileStream.close();
				} catch (Exception e) {
					debug.trace("server",CLASS_NAME, METHOD_NAME,
							"Fail to close file outputstream while checking file content " + e);
				}
			}		
		}else if(file.getName().endsWith(".pem"))
		{
			// PEM files are accepted from the suffix alone, without being opened.
			result = true;
		}else if(file.getName().endsWith(".keytab"))
		{
			// Validity is left to the keytab parser; this method catches no exception thrown here.
			KeyTab keytab = KeyTab.getInstance(file);
			boolean keytabIsValid = keytab.isValid();
			if(keytabIsValid)
			{
				result = true;
			}	
		}
		debug.exit("klmapi", CLASS_NAME, METHOD_NAME,"result : " + result);
		return result;
		
	}
}
