package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.tklm.common.audit.Audit;
import com.ibm.tklm.common.audit.Runtime_Event;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.TrustStore;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.util.EncryptionManager;
import com.ibm.tklm.keyserver.ekm.EkmManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

public class TrustStoreValidator {

	protected KMSDebug debug = KMSDebug.getInstance();
	protected static Audit audit;

	public final static String keystoreProvider;
	protected static KeyStore keyStore;
	protected static final PropertyResource messages;
	protected static final String componentId;
	
	public static final String auditSource;
	public static final String auditOwner;
	
	private static final String[] strings;
	static {
		// Decode the packed string table: two blocks of length-prefixed parts, each XOR-masked
		String[] decoded = new String[49];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u000e';
		int offset = -1;
		int key = 122;
		boolean secondBlock = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + partLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 67;
					break;
				case 1:
					mask = 32;
					break;
				case 2:
					mask = 126;
					break;
				case 3:
					mask = 112;
					break;
				case 4:
					mask = 54;
					break;
				case 5:
					mask = 123;
					break;
				default:
					mask = 111;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += partLength) < packedLength) {
				partLength = packed.charAt(offset);
				continue;
			}
			if (secondBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\u0019';
			offset = -1;
			key = 65;
			secondBlock = true;
		}
		
		strings = decoded;
		componentId = strings[17];
		keystoreProvider = strings[14];
		
		auditSource = strings[43];
		auditOwner = strings[7];
		
		audit = null;
		messages = new PropertyResource(strings[30]);
	}
	private void initKeyStore() throws IOException, CertificateException, KLMException {
		try {
			loadKeyStore();
		}
		
		catch (Exception ex) {
			debug.trace(strings[15], strings[17], strings[40], ex);
		}
	}

	private void loadKeyStore() throws KLMException {

		debug.entry(strings[2], strings[26], strings[0]);
		
		try {
			
			// skip init if already done
			
			if (keyStore != null) {
				return;
			}
			
			StringBuffer keystoreFileName = new StringBuffer();
				keystoreFileName.append(EncryptionManager.getKeystoreDir());
				keystoreFileName.append(File.separator);
				keystoreFileName.append(strings[5]);
			
			String fileName = keystoreFileName.toString();
			
			debug.trace(strings[15], strings[17], strings[40], strings[25] + fileName);
			
			File ks = new File(fileName);
						
			keyStore = KeyStore.getInstance(strings[36], strings[16]);
						
			if (!ks.exists()) {
				debug.trace(strings[15], strings[17], strings[18], fileName);
				
				try {
					if (audit.isOn(strings[23], strings[44])) {
						Runtime_Event auditEvent = new Runtime_Event (this, strings[42], messages.getString(strings[1]),false);
						auditEvent.setAuditMsg(fileName);
						audit.record(auditEvent);
					}
				}
				catch (KLMException kex) {
				}
				
				throw new KLMException(strings[48]);
			}
						
			debug.trace(strings[15], strings[17], strings[20], strings[37]);
			
			FileInputStream ksIn = new FileInputStream(fileName);
			
			try {
				keyStore.load(ksIn, TrustStore.getPassword());
			} finally {
				ksIn.close();
			}
			
			debug.exit(strings[15], strings[17], strings[28]);
		}

		catch (Exception ex) {
			keyStore = null;
			try {
				if (audit.isOn(strings[11], strings[39])) {
					Runtime_Event auditEvent = new Runtime_Event (this, strings[3], messages.getString(strings[34]),false);
					auditEvent.setAuditMsg(ex.getLocalizedMessage());
					audit.record(auditEvent);
				}
			}
			catch (KLMException kex) {
			}

			debug.trace(strings[15], strings[17], strings[40], ex);
			throw new KLMException(strings[19] + ex.getLocalizedMessage());
		}

		try {
			if (audit.isOn(strings[11], strings[12])) {
				Runtime_Event auditEvent = new Runtime_Event (this, strings[3], messages.getString(strings[9]),true);
				audit.record(auditEvent);
			}
		}
		catch (KLMException kex) {
		}
		
		debug.exit(strings[15], strings[17], strings[40]);
	}

	public TrustStoreValidator(EkmManager ekmks) throws KLMException {
		super();
		debug.entry(strings[15], strings[17], strings[6]);
		try {
			audit = Audit.getInstance();
			initKeyStore();
		}
		catch (Exception ex) {
			debug.trace(strings[15], strings[17], strings[21], strings[47] + ex);
		}
		debug.exit(strings[15], strings[17], strings[24]);
	}

	public byte[][] getPublicKeys() throws KeyStoreException { 
		        
		byte[][] keyArray = null; 
		
		try {
			Enumeration aliases = keyStore.aliases();

			ArrayList<PublicKey> pubKeyList = new ArrayList<PublicKey>();

			while (aliases.hasMoreElements()) {
				String alias = (String) aliases.nextElement();
				if (keyStore.isCertificateEntry(alias)) {
					X509Certificate currCert = (X509Certificate) keyStore.getCertificate(alias);
					pubKeyList.add(currCert.getPublicKey());
				}
			}
			if (!pubKeyList.isEmpty()) {
				keyArray = new byte[pubKeyList.size()][]; 
				for (int i=0; i < pubKeyList.size(); i++) {           
					keyArray[i] = pubKeyList.get(i).getEncoded();
				}				
			}
		}		
		catch (KeyStoreException ex) {
			debug.trace(strings[15], strings[17], strings[46], ex);
			throw ex;
		}
		
		return keyArray;   
	} 

	public boolean isTrusted(X509Certificate certificate) throws KLMException {

		debug.trace(strings[15], strings[17], strings[13], certificate.toString());
		debug.trace(strings[15], strings[17], strings[10], certificate.getIssuerDN().toString());

		// local time check
		try {
			certificate.checkValidity();
		} catch (CertificateExpiredException e) {
			debug.trace(strings[15], strings[17], strings[35], e);
			throw new KLMException(strings[4]);
		} catch (CertificateNotYetValidException e) {
			debug.trace(strings[15], strings[17], strings[35], e);
			throw new KLMException(strings[45]);
		}

		try {
			Enumeration aliases = keyStore.aliases();
			while (aliases.hasMoreElements()) {
				String alias = (String) aliases.nextElement();
				if (keyStore.isCertificateEntry(alias)) {

					X509Certificate currCert = (X509Certificate) keyStore.getCertificate(alias);

					debug.trace(strings[15], strings[17], strings[31], alias);

					debug.trace(strings[15], strings[17], strings[22], currCert.toString());

					if (certificate.getIssuerX500Principal().equals(currCert.getSubjectX500Principal())) {
						debug.trace(strings[15], strings[17], strings[38], strings[41] + alias);

						PublicKey key = currCert.getPublicKey();
						try {
							certificate.verify(key);
							debug.exit(strings[15], strings[17], strings[8], true);
							return true;
						} catch (Exception ex) {
							debug.trace(strings[15], strings[17], strings[27], ex);
						}
					} else {
					
						// test for keypair trust: see whether the owner DN matches ...
					
						if(certificate.getSubjectX500Principal().equals(currCert.getSubjectX500Principal())) {
							debug.trace(strings[15], strings[17], strings[32], strings[29] + alias);
							if (currCert.equals(certificate)) {
								debug.exit(strings[15], strings[17], strings[33], true);
								return true;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			debug.trace(strings[15], strings[17], strings[35], ex);
			throw new KLMException(ex);
		}
		debug.exit(strings[15], strings[17], strings[35], false);
		return false;
	}

	public boolean isAnyTrusted(X509Certificate[] certificates) throws KLMException {
		for (int i = 0; i < certificates.length; i++) {
			if (i > 0 && !isIssuedBy(certificates[i - 1], certificates[i])) {
				return false;
			}
			if (isTrusted(certificates[i])) {
				return true;
			}
		}
		return false;
	}

	private boolean isIssuedBy(X509Certificate certificate, X509Certificate issuer) {
		if (!certificate.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
			return false;
		}
		boolean[] keyUsage = issuer.getKeyUsage();
		if (issuer.getBasicConstraints() < 0 || (keyUsage != null && (keyUsage.length < 6 || !keyUsage[5]))) {
			return false;
		}
		try {
			certificate.verify(issuer.getPublicKey());
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
}
