package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.PrivilegedExceptionActionExecutionHelper;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMDeviceType;
import com.ibm.tklm.common.vobjects.KeyState;
import com.ibm.tklm.keyserver.ekm.KeyStoreProvider;
import com.ibm.tklm.keyserver.ekm.km.KeyManager2;
import com.ibm.tklm.keyserver.ekm.logic.CertificateValidator;
import com.ibm.tklm.server.api.CertificateOperationService;
import com.ibm.tklm.server.api.ServiceFactory;

import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

/**
 * This Certificate Validator class decides whether the server accepts a connection, based on the client certificate.
 */
public class SpikeCertificateValidator extends CertificateValidator {

	private static KeyStoreProvider keyStoreProvider;
	private static String className;
	private static final String[] strings10;

	protected static CertificateOperationService certOperationService;

	private static Exception wrapException(Exception wrapped) {
	  return wrapped;
	}
	
	public SpikeCertificateValidator(KeyStoreProvider keyStoreProvider) throws KLMException {
		super(keyStoreProvider);
		String methodName = strings10[0];
		debug.entry(methodName, className, strings10[14]);
		SpikeCertificateValidator.keyStoreProvider = keyStoreProvider;
		certOperationService = ServiceFactory.getCertOperationService();
		debug.exit(strings10[19], className, strings10[7]);
	}
	
	/**
	 * Checks whether the certificate is trusted.
	 *
	 * @param clientCert X509 Certificate that must be validated.
	 * @return true if the certificate is trusted
	 * @throws KLMException If the lookup of the trusted certificates fails.
	 */
	@Override
	public boolean isTrusted(X509Certificate clientCert) throws KLMException {
		String methodName = strings10[19];
		boolean bResult = super.isTrusted(clientCert);
		try {
			if (bResult) {
				debug.exit(methodName, className, strings10[16], bResult);
				return bResult;
			}
		}
		catch(Exception e) {
			throw (RuntimeException) wrapException(e);
		}
		
		debug.trace(methodName, className, strings10[8], strings10[15]);
		debug.trace(methodName, className, strings10[12], clientCert.getIssuerDN().toString());
		
		
		// Validation against the trusted certificates in the key store.
		try {
			KeyManager2.initialize();
			KLMCertificate cert = new KLMCertificate();
			// 1. Get the key store from the provider
			KeyStore keyStore = keyStoreProvider.getKeyStore();
			if(keyStore != null) {
				// 2. Search for trusted, active SPIKE client certificates
				cert.setDeviceType(KLMDeviceType.DefaultDeviceType.SPIKEClient.ordinal());
				cert.setTrusted(KLMCertificate.TRUSTED);
				cert.setState(KeyState.ACTIVE);
				CertificateSearchAction sa = new CertificateSearchAction(this, cert);
				Collection certificates = (Collection) PrivilegedExceptionActionExecutionHelper.getInstance().runAsSystem(sa);
				if(certificates != null && !certificates.isEmpty() ) {
					debug.trace(methodName, className, strings10[20], strings10[4] + certificates.size());
					// 3. Look for certificate if it exist in keyStore.
					Iterator iterator = certificates.iterator();
					while (iterator.hasNext()) {
						KLMCertificate current = (KLMCertificate) iterator.next();
						debug.trace(methodName, className, strings10[21], strings10[18] + current.getAlias() + strings10[9] + 	current.getIssuer());
						// Skip over this if the alias is not found in the KeyStore
						X509Certificate storeCert = (X509Certificate) keyStore.getCertificate(current.getAlias());
				        if(storeCert == null) {
				        	debug.trace(methodName, className, strings10[20], strings10[22] + current.getAlias() + strings10[2]);
				        	continue;
				         }
				        // Found alias in key store: the stored certificate issued the client certificate, so verify it
				        if(clientCert.getIssuerX500Principal().equals(storeCert.getSubjectX500Principal())) {
				        	
				        	debug.trace(methodName, className, strings10[1], strings10[5] + current.getAlias());
				        	PublicKey trustedPublicKey = storeCert.getPublicKey();
				        	try {
				        		clientCert.verify(trustedPublicKey);
				        		// The public key could be verify. Return true to this method
				        		debug.exit(methodName, className, strings10[13], true);
				        		return true;
				        	}
				        	catch(Exception cve) {
				        		// Do nothing just log verifying exception.
				        		debug.trace(methodName, className, strings10[3], cve);
				        	}
				        }
				        else if(clientCert.getSubjectX500Principal().equals(storeCert.getSubjectX500Principal()) ) {
				        	debug.trace(methodName, className, strings10[6], strings10[10] + current.getAlias());
				        	// 4. Compare if the partners certificate is equals to the trusted certificate.
				        	if (storeCert.equals(clientCert) ) {
				        		debug.exit(methodName, className, strings10[17], true);
				        		return true;
				        	}
				        }
					}
				}
				else {
					debug.trace(methodName, className, strings10[20], strings10[11]);
					return false;
				}
			}
		}
		catch(Exception e) {
			debug.trace(methodName, className, strings10[3], e);
			e.printStackTrace();
			throw new KLMException(e);
		}

		debug.exit(methodName, className, strings10[20], false);
		return false;
	}

	@Override
	public boolean isAnyTrusted(X509Certificate[] clientCerts) throws KLMException {
		for(int a=0; a<clientCerts.length; a++) {
			try {
				if(this.isTrusted(clientCerts[a])) {
					return true;
				}
			}
			catch(KLMException e) {
				throw (KLMException) wrapException(e);
			}
			if(a + 1 < clientCerts.length && !isIssuedBy(clientCerts[a], clientCerts[a + 1])) {
				break;
			}
		}
		
		return false;
	}

	private static boolean isIssuedBy(X509Certificate cert, X509Certificate issuer) {
		if(!cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
			return false;
		}
		boolean[] keyUsage = issuer.getKeyUsage();
		if(issuer.getBasicConstraints() < 0 || (keyUsage != null && (keyUsage.length < 6 || !keyUsage[5]))) {
			return false;
		}
		try {
			cert.verify(issuer.getPublicKey());
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}

	static String getClassName() {
		return className;
	}

	static KMSDebug getDebug(SpikeCertificateValidator validator) {
		return validator.debug;
	}
	
	// decodes the string table
	static {
		String[] decoded = new String[23];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		chunks: while (true) {
			int key = 124;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int part = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				int charKey = key;
				boolean check = charCount > 1;
				while (true) {
					if (check) {
						if (charCount <= charIndex) {
							String text = new String(chars).intern();
							switch (part) {
								case 0:
									decoded[count++] = text;
									if ((position += chunkLength) < packedLength) {
										chunkLength = packed.charAt(position);
										break;
									}
									strings10 = decoded;
									className = SpikeCertificateValidator.class.getName();
									keyStoreProvider = null;
									break chunks;
								default:
									decoded[count++] = text;
									if ((position += chunkLength) < packedLength) {
										chunkLength = packed.charAt(position);
										continue chunks;
									}
									packed = "";
									packedLength = "".length();
									chunkLength = '\u0010';
									position = -1;
									break;
							}
							key = 101;
							position++;
							chunk = packed.substring(position, position + chunkLength);
							part = 0;
							break;
						}
						check = false;
						continue;
					}
					int xorKey = charKey;
					int xorIndex = charIndex;
					while (true) {
						char current = chars[xorIndex];
						int mask;
						switch (charIndex % 7) {
							case 0:
								mask = 48;
								break;
							case 1:
								mask = 85;
								break;
							case 2:
								mask = 9;
								break;
							case 3:
								mask = 19;
								break;
							case 4:
								mask = 126;
								break;
							case 5:
								mask = 68;
								break;
							default:
								mask = 60;
								break;
						}
						chars[xorIndex] = (char) (current ^ (xorKey ^ mask));
						charIndex++;
						if (charKey != 0) {
							check = true;
							break;
						}
						xorKey = charKey;
						xorIndex = charKey;
					}
				}
			}
		}
	}
}
