package com.ibm.tklm.keyserver.api;

import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.keystore.ShadowKeyStore;
import com.ibm.tklm.common.keystore.ShadowKeyStoreFactory;
import com.ibm.tklm.common.ksinterface.KSKeyStoreInterface;
import com.ibm.tklm.common.nls.PropertyResource;
import com.ibm.tklm.common.vobjects.KLMCertificate;
import com.ibm.tklm.common.vobjects.KLMKey;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;
import com.ibm.tklm.keyserver.ekm.EkmManager;

import java.io.IOException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/*
 * This is the implementation of KSkeyStoreInterface. 
 * 
 */
public class KSKeyStoreInterfaceImpl extends KSKeyStoreInterface {

	static boolean keystoreIsCurrent = true; // false means the shadow is
												// updated on next use
	static boolean initd = false;
	static KMSDebug debug = null;
	private static PropertyResource pr = null;
	static final String CLASSNAME = KSKeyStoreInterfaceImpl.class.getName();
	private static final String[] strings;
    
	static
	{
		String[] encoded = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		// decode the string table
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 44;
					break;
				case 1:
					key = 3;
					break;
				case 2:
					key = 96;
					break;
				case 3:
					key = 114;
					break;
				default:
					key = 88;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			strings[n] = new String(chars).intern();
		}
		
		keystoreIsCurrent = true;
		initd = false;
		debug = KMSDebug.getInstance();
		pr = new PropertyResource(strings[63]);
	}
        
	/*
	 * This is the default constructor for KSKeyStoreInterfaceImpl object.
	 * 
	 * @throws KLMException
	 */
	public KSKeyStoreInterfaceImpl() throws KLMException {
		init();
	}

	private void init() throws KLMException {
		final String methodName = strings[31];
	}

	/*
	 * This method checks if an entries exists in the underlying keystore
	 * (key or self signed certificate).
	 * 
	 * @param KeyStoreName   Name of the keystore.
	 * @param Alias The alias of the entry.
	 * @return True if the alias belongs to an entry in the keystore or false
	 *         otherwise.
	 * 
	 * @throws KLMException
	 * @see com.ibm.tklm.common.ksinterface.KSKeyStoreInterface#containsEntry(java.lang.String,
	 *      java.lang.String)
	 */
	public boolean containsEntry(String KeyStoreName, String Alias)
			throws KLMException {
		final String methodName = strings[42];
		debug.trace(strings[1], CLASSNAME, methodName,
				strings[5] + KeyStoreName + strings[10] + Alias);
		if ((KeyStoreName == null) || (Alias == null)) {
			debug.trace(strings[1], CLASSNAME, methodName, strings[17]);
			throw new KLMException(strings[2]);
		} else {
			try {
				EkmManager ekmm = EkmManager.current();
				KeyStore ks = ekmm.getKeyStoreByName(KeyStoreName);
				if (ks == null) {
					debug.trace(strings[1], CLASSNAME, methodName, strings[6]);
					throw new KLMException(strings[2]);
				}
				ShadowKeyStore siks = getShadowKeyStore(KeyStoreName);
				return siks.containsAlias(Alias);
			} catch (Exception e) {
				debug.trace(strings[1], CLASSNAME, methodName, e);
				throw new KLMException(e.getMessage());
			}
   
		}
	}

	/*
	 * This method deletes an entry identified by the given alias from the
	 * keystore
	 * 
	 * @param KeyStoreName Name of the keystore.
	 * @param Alias The alias of the entry to be deleted.
	 * @param KeyStorePwd  Password of the keystore.
	 * @param  store
	 * @throws KLMException
	 */

	public synchronized void deleteEntry(String KeyStoreName, String Alias,
			char[] KeyStorePwd, boolean store) throws KLMException {

		final String methodName = strings[16];
		debug.trace(strings[1], CLASSNAME, methodName,
				strings[5] + KeyStoreName + strings[10] + Alias);
		if (KeyStoreName == null || Alias == null || KeyStorePwd == null) {
			debug.trace(strings[1], CLASSNAME, methodName, strings[17]);
			throw new KLMException(strings[2]);
		}

		try {
			EkmManager ekmm = EkmManager.current();
			KeyStore ks = ekmm.getKeyStoreByName(KeyStoreName);
			ShadowKeyStore siks = getShadowKeyStore(KeyStoreName);
			if (ks.getType().equalsIgnoreCase(strings[15])
					|| ks.getType().equalsIgnoreCase(strings[14])) {
				debug.trace(strings[1], CLASSNAME, methodName, strings[13]);
				ekmm.reloadKeyStore(KeyStoreName, KeyStorePwd);
			}
			if (ks == null) {
				debug.trace(strings[1], CLASSNAME, methodName, strings[6]);
				throw new KLMException(strings[2]);
			}
			siks.deleteEntry(Alias);
			try {
				if (store && siks.store(KeyStoreName, KeyStorePwd) == false)
					store(KeyStoreName, KeyStorePwd);
			} catch (IOException io) {
				// since trying to delete didnt work, have to reload anyway
				try {
					
					ekmm.reloadKeyStore(KeyStoreName, KeyStorePwd);
				} catch (Exception e) {

					debug.trace(strings[1], CLASSNAME, methodName, e);
					throw io;

				}
				throw io;
			} catch (Exception w) {
				try {
					
					ekmm.reloadKeyStore(KeyStoreName, KeyStorePwd);
				} catch (Exception e) {
					debug.trace(strings[1], CLASSNAME, methodName, w);
					throw new KLMException(e.getMessage());
				}

				throw new KLMException(w.getMessage());
			}
		} catch (Exception e) {
			debug.trace(strings[1], CLASSNAME, methodName, e);
			throw new KLMException(e.getMessage());
		}
	}
	
	public synchronized void deleteEntries(
			String KeyStoreName,
			Vector<String> Alias,
			char[] KeyStorePwd,
			boolean store
			)
			throws KLMException{
		final String methodName = strings[49];
		debug.trace(strings[1], CLASSNAME, methodName,
				strings[5] + KeyStoreName );
		if (KeyStoreName == null || Alias == null || KeyStorePwd == null) {
			debug.trace(strings[1], CLASSNAME, methodName, strings[17]);
			throw new KLMException(strings[2]);
		}

		try {
			EkmManager ekmm = EkmManager.current();
			KeyStore ks = ekmm.getKeyStoreByName(KeyStoreName);
			ShadowKeyStore siks = getShadowKeyStore(KeyStoreName);
			if (ks.getType().equalsIgnoreCase(strings[15])
					|| ks.getType().equalsIgnoreCase(strings[14])) {
				debug.trace(strings[1], CLASSNAME, methodName, strings[13]);
				ekmm.reloadKeyStore(KeyStoreName, KeyStorePwd);
			}
			if (ks == null) {
				debug.trace(strings[1], CLASSNAME, methodName, strings[6]);
				throw new KLMException(strings[2]);
			}
			for(int i=0; i<Alias.size(); i++)
			{
				siks.deleteEntry(Alias.get(i));
			}
			try {
				if (store && siks.store(KeyStoreName, KeyStorePwd) == false)
					store(KeyStoreName, KeyStorePwd);
			} catch (IOException io) {
				// since trying to delete didnt work, have to reload anyway
				try {
					ekmm.reloadKeyStore(KeyStoreName, KeyStorePwd);
				} catch (Exception e) {
					debug.trace(strings[1], CLASSNAME, methodName, e);
					throw io;
				}
				throw io;
			} catch (Exception w) {
				try {
					ekmm.reloadKeyStore(KeyStoreName, KeyStorePwd);
				} catch (Exception e) {
					debug.trace(strings[1], CLASSNAME, methodName, w);
					throw new KLMException(e.getMessage());
				}

				debug.trace(strings[1], CLASSNAME, methodName, w);

				throw new KLMException(w.getMessage());
			}
		} catch (Exception e) {
			debug.trace(strings[1], CLASSNAME, methodName, e);
			throw new KLMException(e.getMessage());
		}
		
	}

	/**
	 * This method returns the key entry identified by the given alias found in
	 * the keystore.
	 * 
	 * @param KeyStoreName
	 *            Name of the keystore.
	 * @param Alias
	 *            The alias of the key entry.
	 * @param KeyStorePwd
	 *            Password of the keystore.
	 * @throws KLMException
	 */
	@Override
	public KLMKey getKeyEntry(String KeyStoreName, String Alias,
			char[] KeyStorePwd) throws KLMException {
		final String methodName = strings[9];
		debug.trace(strings[1], CLASSNAME, methodName,
				strings[5] + KeyStoreName + strings[10] + Alias);
		if (KeyStoreName == null || Alias == null || KeyStorePwd == null) {
			debug.trace(strings[1], CLASSNAME, methodName, strings[8]);
			throw new KLMException(strings[2]);
		}
		try {
			EkmManager ekmm = EkmManager.current();
			KeyStore ks = ekmm.getKeyStoreByName(KeyStoreName);
			if (ks == null) {
				debug.trace(strings[1], CLASSNAME, methodName, strings[6]);
				throw new KLMException(strings[2]);
			}
			ShadowKeyStore siks = getShadowKeyStore(KeyStoreName);

			Key key = null;

			key = siks.getKey(Alias, KeyStorePwd);

			if (key == null) {
				debug.trace(strings[1], CLASSNAME, methodName, strings[6]);
				throw new KLMException(strings[2]);
			} else {

				KLMKey klmkey = new KLMKey();
				klmkey.setAlias(Alias);
				String algo = key.getAlgorithm();

				if (strings[7].equals(algo)) {
					klmkey.setAlgorithm(AlgorithmType.ECDSA.name());
				} else {
					if (strings[4].equals(algo)) {
						klmkey.setAlgorithm(AlgorithmType.TRIPLE_DES.name());

					} else {

						klmkey.setAlgorithm(algo);
					}
				}

				klmkey.setKeyMaterial(key);
				return klmkey;
			}
		} catch (Exception e) {
			debug.trace(strings[1], CLASSNAME, methodName, e);
			throw new KLMException(e.getMessage());
		}

	}

	/**
	 * @param KeyStoreName
	 * 
	 * @param Alias
	 * 
	 * @throws KLMException
	 * @see com.ibm.tklm.common.ksinterface.KSKeyStoreInterface#getCertEntry(java.lang.String,
	 *      java.lang.String)
	 */
	public KLMCertificate getCertEntry(String KeyStoreName, String Alias)
			throws KLMException {
		final String methodName = strings[22];
		debug.trace(strings[1], CLASSNAME, methodName,
				strings[5] + KeyStoreName + strings[10] + Alias);
		if (KeyStoreName == null || Alias == null) {
			debug.trace(strings[1], CLASSNAME, methodName, strings[17]);
			throw new KLMException(strings[2]);
		}

		try {
			Certificate cert = null;
			EkmManager ekmm = EkmManager.current();
			KeyStore ks = ekmm.getKeyStoreByName(KeyStoreName);
			ShadowKeyStore siks = getShadowKeyStore(KeyStoreName);
			if (ks == null) {
				debug.trace(strings[1], CLASSNAME, methodName, strings[3]);
				throw new KLMException(strings[2]);
			}

			cert = siks.getCertificate(Alias);

			if (cert == null) {
				throw new KLMException(strings[21]);
			} 
			
			if (!(cert instanceof X509Certificate)) {
 							
				debug.trace(strings[1], CLASSNAME, methodName,strings[20]);
				throw new KLMException(strings[2]);
				
			}
			X509Certificate x509cert = (X509Certificate) cert;
			KLMCertificate klmcert = new KLMCertificate();
			klmcert.setAlias(Alias);
			klmcert.setCertificateMaterial(x509cert);
			
			return klmcert;

		} catch (Exception e) {
			debug.trace(strings[1], CLASSNAME, methodName, e);

			throw new KLMException(e);
		}

	}

	/*
	 * This method adds a key entry to the keystore. It fails if the alias
	 * is already in use.
	 * 
	 * @param KeyStoreName Name of the keystore.
	 * 
	 * @param key The KLMKey that contains the alias and the key material
	 * 
	 * @param KeyStorePwd Password of the keystore.
	 * 
	 * @param certChain The certificate chain associated with the key
	 * 
	 * @param store
	 * 
	 * @throws KLMException
	 */
	
	@Override
	public synchronized void setKeyEntry(String KeyStoreName, KLMKey key,
			char[] KeyStorePwd, KLMCertificate[] certChain, boolean store)
			throws java.io.IOException, KLMException {
 
		final String methodName = strings[32];
		debug.trace(strings[1], CLASSNAME, methodName,
				strings[5] + KeyStoreName + strings[10] + key.getAlias());
		if (KeyStoreName == null || key.getAlias() == null
				|| KeyStorePwd == null || key.getKeyMaterial() == null) {
			debug.trace(strings[1], CLASSNAME, methodName, strings[17]);
			throw new KLMException(strings[2]);
		}

		try {
			EkmManager ekmm = EkmManager.current();
			KeyStore ks = ekmm.getKeyStoreByName(KeyStoreName);
			if (ks == null) {
				debug.trace(strings[1], CLASSNAME, methodName, strings[6]);
				throw new KLMException(strings[2]);
			}  
			
			ShadowKeyStore siks = getShadowKeyStore(KeyStoreName);
			if(siks.containsAlias(key.getAlias()))
			{
				debug.trace(strings[1], CLASSNAME, methodName,strings[25]+key.getAlias());// alias is already used
				throw new KLMException(strings[24], new Object[]{key.getAlias()});
			}
			
			Certificate[] kss_certs = null;
			if (certChain != null) {
				kss_certs = new Certificate[certChain.length];
				for (int i = 0; i < certChain.length; i++) {
					kss_certs[i] = certChain[i].getCertificateMaterial();
				}
			}
			siks.setKeyEntry(key.getAlias(), key.getKeyMaterial(), KeyStorePwd,
					kss_certs);
			
			try {
				if (store && siks.store(KeyStoreName, KeyStorePwd) == false)
					store(KeyStoreName, KeyStorePwd);
			} catch (IOException io) {
				// since trying to add didnt work, have to remove the added key
				// and reload to bring shadow and real into sync
				debug.trace(strings[1], CLASSNAME, methodName, io);
				try {
					if (siks.containsAlias(key.getAlias()))
						siks.deleteEntry(key.getAlias());
				}
				catch (Exception e) { 
					debug.trace(strings[1], CLASSNAME, methodName, e);
					throw io;
				}
				//synchronize cached shadow keystore with real one

				try {
					ekmm.reloadKeyStore(KeyStoreName, KeyStorePwd);
				} catch (Exception xx) {
					debug.trace(strings[1], CLASSNAME, methodName, xx);
				}
				throw io;
			} catch (Exception w) {
				debug.trace(strings[1], CLASSNAME, methodName, w);
				try {
					if (siks.containsAlias(key.getAlias()))
						siks.deleteEntry(key.getAlias());
				}
				catch (Exception e) {
					debug.trace(strings[1], CLASSNAME, methodName, e);
					throw w;
				}
				//synchronize cached shadow keystore with real one
				try {
					ekmm.reloadKeyStore(KeyStoreName, KeyStorePwd);
				} catch (Exception x) {
					debug.trace(strings[1], CLASSNAME, methodName, w);
					throw new KLMException(x.getMessage());
				}
	
					throw new KLMException(w.getMessage());
				
			}

		} catch (Exception e) {
			debug.trace(strings[1], CLASSNAME, methodName, e);
			throw new KLMException(e.getMessage());
		}

	}

	/*
	 * This method adds a certificate entry to the keystore. It fails if the
	 * alias is already in use.
	 * 
	 * @param KeyStoreName Name of the keystore.
	 * 
	 * @param certificate The certificate with its alias.
	 * 
	 * @param KeyStorePwd Password of the keystore.
	 * 
	 * @param store
	 * 
	 * @throws KLMException
	 */
	public synchronized void setCertEntry(String KeyStoreName, 
			KLMCertificate certificate,
			char[] KeyStorePwd, boolean store) throws java.io.IOException,
			KLMException {
		final String methodName = strings[23];
		debug.trace(strings[1], CLASSNAME, methodName,
				strings[5] + KeyStoreName + strings[10] + certificate.getAlias());
		if (KeyStoreName == null || certificate.getAlias() == null || KeyStorePwd == null) {
			debug.trace(strings[1], CLASSNAME, methodName, strings[17]);
			throw new KLMException(strings[2]);
		}
		try {
			EkmManager ekmm = EkmManager.current();
			KeyStore ks = ekmm.getKeyStoreByName(KeyStoreName);
			if (ks == null) {
				debug.trace(strings[1], CLASSNAME, methodName, strings[6]);
				throw new KLMException(strings[2]);
			}
			ShadowKeyStore siks = getShadowKeyStore(KeyStoreName);
			if(siks.containsAlias(certificate.getAlias()))
			{
				debug.trace(strings[1], CLASSNAME, methodName, strings[25]+certificate.getAlias());// alias is already used
				throw new KLMException(pr.getFormattedString(strings[24], new Object[]{certificate.getAlias()}));
			}
			siks.setCertificateEntry(certificate.getAlias(), certificate.getCertificateMaterial());
			try {
				if (store && siks.store(KeyStoreName, KeyStorePwd) == false)
					store(KeyStoreName, KeyStorePwd);
			} catch (IOException io) {
				// since trying to add didnt work, have to remove the added entry
				// and reload to bring shadow and real into sync
				debug.trace(strings[1], CLASSNAME, methodName, io);
				try {
					if (siks.containsAlias(certificate.getAlias()))
						siks.deleteEntry(certificate.getAlias());
				}
				catch (Exception e) {
					debug.trace(strings[1], CLASSNAME, methodName, e);
					throw io;
				}
				//synchronize cached shadow keystore with real one
	
				try {
					ekmm.reloadKeyStore(KeyStoreName, KeyStorePwd);
				} catch (Exception xx) {
					debug.trace(strings[1], CLASSNAME, methodName, xx);
				}
				throw io;
			} catch (Exception w) {
				debug.trace(strings[1], CLASSNAME, methodName, w);
				try {
					if (siks.containsAlias(certificate.getAlias()))
						siks.deleteEntry(certificate.getAlias());
				}
				catch (Exception e) {
					debug.trace(strings[1], CLASSNAME, methodName, e);
					throw w;
				}
				//synchronize cached shadow keystore with real one
				try {
					ekmm.reloadKeyStore(KeyStoreName, KeyStorePwd);
				} catch (Exception x) {
					debug.trace(strings[1], CLASSNAME, methodName, w);
					throw new KLMException(x.getMessage());
				}
	
				
				throw new KLMException(w.getMessage());
	
			}
		} catch (Exception e) {
			debug.trace(strings[1], CLASSNAME, methodName, e);

			throw new KLMException(e.getMessage());
		}
	}

	/*
	 * This method saves the contents of the keystore to the file system.
	 * 
	 * @param KeyStoreName Name of the keystore.
	 * @param KeyStorePwd.
	 * 
	 * @throws KLMException
	 */
	public synchronized void store(String KeyStoreName, char[] KeyStorePwd)
			throws java.io.IOException, KLMException {
		final String methodName = strings[18];
		debug.trace(strings[1], CLASSNAME, methodName,
				strings[5] + KeyStoreName);
		if (KeyStoreName == null || KeyStorePwd == null) {
			debug.trace(strings[1], CLASSNAME, methodName, strings[17]);
			throw new KLMException(strings[2]);
		}
		try {
			EkmManager ekmm = EkmManager.current();
			ekmm.storeKeyStore(KeyStoreName, KeyStorePwd);
		} catch (KLMException ke) {
			debug.trace(strings[1], CLASSNAME, methodName, ke);
			throw ke;
		} catch (Exception e) {
			debug.trace(strings[1], CLASSNAME, methodName, e);
			throw new KLMException(e.getMessage());
		}
	}

	/**
	 * 
	 * @throws KLMException
	 * @see com.ibm.tklm.common.ksinterface.KSKeyStoreInterface#getAliases(java.lang.String)
	 */
	public Enumeration<String> getAliases(String KeyStoreName)
			throws KLMException {
		final String methodName = strings[19];
		if (KeyStoreName == null) {
			debug.trace(strings[1], CLASSNAME, methodName, strings[17]);
			throw new KLMException(strings[2]);
		}
		try {
			EkmManager ekmm = EkmManager.current();
			KeyStore ks = ekmm.getKeyStoreByName(KeyStoreName);
			if (ks == null) {
				debug.trace(strings[1], CLASSNAME, methodName, strings[3]);
				throw new KLMException(strings[2]);
			}
			// get a shadow keystore
			
			ShadowKeyStore siks = getShadowKeyStore(KeyStoreName);
			return siks.aliases();

		
		} catch (Exception e) {
			debug.trace(strings[1], CLASSNAME, methodName, e);
			throw new KLMException(e.getMessage());

		}
	}

	/*
	 * @param KeyStoreName Name the keystore.
	 * 
	 * @param Alias The alias of the entry.
	 * 
	 * @throws KLMException
	 * 
	 * @see
	 * com.ibm.tklm.common.ksinterface.KSKeyStoreInterface#getCertificateChain(java
	 * .lang.String, java.lang.String)
	 */
	public KLMCertificate[] getCertificateChain(String KeyStoreName,
			String Alias) throws KLMException {
		final String methodName = strings[48];
		debug.trace(strings[1], CLASSNAME, methodName,
				strings[5] + KeyStoreName + strings[10] + Alias);
		if (KeyStoreName == null || Alias == null) {
			debug.trace(strings[1], CLASSNAME, methodName, strings[17]);
			throw new KLMException(strings[2]);
		}
		try {
			EkmManager ekmm = EkmManager.current();
			KeyStore ks = ekmm.getKeyStoreByName(KeyStoreName);
			if (ks == null) {
				debug.trace(strings[1], CLASSNAME, methodName, strings[3]);
				throw new KLMException(strings[2]);
			}
			ShadowKeyStore siks = getShadowKeyStore(KeyStoreName);
			Certificate[] chain = siks.getCertificateChain(Alias);

			if (chain == null || chain.length <= 0) {
				return null;
			}

			KLMCertificate[] kchain = new KLMCertificate[chain.length];

			for (int i = 0; i < chain.length; i++) {

				KLMCertificate tcc = new KLMCertificate();
				tcc.setCertificateMaterial((X509Certificate) chain[i]);
				kchain[i] = tcc;
			}
			return kchain;

		} catch (Exception e) {
			debug.trace(strings[1], CLASSNAME, methodName, e);
			throw new KLMException(e.getMessage());
		}

	}

	/*
	 * Checks whether the entry with the given alias is a certificate entry.
	 * 
	 * @param KeyStoreName Name of the keystore.
	 * 
	 * @param Alias The alias of the entry.
	 * 
	 * @throws KLMException
	 */
	public boolean isCertificateEntry(String KeyStoreName, String Alias)
			throws KLMException {
		final String methodName = strings[62];
		

		if (KeyStoreName == null || Alias == null) {
			debug.trace(strings[1], CLASSNAME, methodName, strings[17]);
			throw new KLMException(strings[2]);
		}
		debug.trace(strings[1], CLASSNAME, methodName,
				strings[61] + KeyStoreName + strings[10] + Alias);
		try {
			EkmManager ekmm = EkmManager.current();
			KeyStore ks = ekmm.getKeyStoreByName(KeyStoreName);
			if (ks == null) {
				debug.trace(strings[1], CLASSNAME, methodName, strings[3]);
				throw new KLMException(strings[2]);
			}
			
			ShadowKeyStore siks = getShadowKeyStore(KeyStoreName);
			return siks.isCertificateEntry(Alias);
		} catch (Exception e) {
			debug.trace(strings[1], CLASSNAME, methodName, e);
			throw new KLMException(e.getMessage());

		}
	}

	/*
	 * Checks whether the entry with the given alias is a key entry.
	 * 
	 * @param keystorename Name of the keystore.
	 * 
	 * @param alias The alias of the entry.
	 * 
	 * @throws KLMException
	 */
	public boolean isKeyEntry(String keystorename, String alias)
			throws KLMException {

		final String methodName = strings[27];
		
		debug.trace(strings[1], CLASSNAME, methodName,
				strings[5] + keystorename + strings[10] + alias);

		if (keystorename == null || alias == null) {
			debug.trace(strings[1], CLASSNAME, methodName, strings[17]);
			throw new KLMException(strings[2]);
		}
		try {
			EkmManager ekmm = EkmManager.current();
			KeyStore ks = ekmm.getKeyStoreByName(keystorename);
			if (ks == null) {
				debug.trace(strings[1], CLASSNAME, methodName, strings[3]);
				throw new KLMException(strings[2]);
			}
			
			ShadowKeyStore siks = getShadowKeyStore(keystorename);
			return siks.isKeyEntry(alias);

		} catch (Exception e) {
			debug.trace(strings[1], CLASSNAME, methodName, e);
			throw new KLMException(e.getMessage());
		}
	}

	
	/**
	 * Returns the keystore information held by the EKM manager.
	 * @param KeyStoreName
	 * @return
	 * @throws KLMException
	 */
	
	public KLMKeyStore getKLMKeyStore(String KeyStoreName) throws KLMException 
	{

		// get a hold of the EKM
		
		KLMKeyStore ksInfo = null;
		try {
			final String methodName = strings[60];

			debug.trace(strings[1], CLASSNAME, methodName, KeyStoreName);
			EkmManager ekmm = EkmManager.current();
			ksInfo = ekmm.getKLMKeyStore(KeyStoreName);
			 
		} catch (KLMException e) {
			e.printStackTrace();
			throw e;
		}
		return ksInfo;
	}

	/**
	 * Method used for testing.
	 * @throws Exception
	 */
	
	public static void testSetKeyEntry() throws Exception {

		KSKeyStoreInterface ksf = KSKeyStoreInterface.getInstance();

		SecretKey sk = generateSecretKey();

		System.out.println(strings[38]);

		// create a KLMKey and set the key material to the secret key.

		KLMKey keymaterial = new KLMKey();
		keymaterial.setAlias(strings[37]);

		keymaterial.setKeyMaterial(sk);

		KLMCertificate[] certs = null;

		System.out.println(strings[41]);
		ksf.setKeyEntry(strings[40], keymaterial, strings[39].toCharArray(),
				certs, false);

	}

	/**
	 * Method used for testing.
	 * @return
	 * @throws Exception
	 */
	public static PrivateKey generatePrivateKey() throws Exception {
		
		PrivateKey privateKey = null;
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(strings[11]);
		
		SecureRandom random = SecureRandom.getInstance(strings[12]);
		kpg.initialize(1024, random);
		KeyPair keyPair = kpg.generateKeyPair();

		privateKey = keyPair.getPrivate();
		keyPair.getPublic();
		return privateKey;

	}
		
	/**
	 * Method used for testing.
	 * @return
	 * @throws Exception
	 */
		
	public static SecretKey generateSecretKey() throws Exception {

		Cipher cipher = Cipher.getInstance(strings[26]);
		
		SecureRandom sr = SecureRandom.getInstance(strings[12]);

		KeyGenerator kgen = KeyGenerator.getInstance(strings[26]);

		// Generate the secret key specs.

		kgen.init(sr);

		return kgen.generateKey();

	}
	
	/**
	 * This helper method gets the batch update size property from EKM.
	 * If it cant get it, or it isnt set, it returns 0 (immediate update)
	 * 
	 * @return a size on the number of updates it will wait until forcing an update
	 *         to its shadow
	 */
	private static int getConfigBatchUpdateSize() {
		final String methodName = strings[29];
		int size = 0;
		try {
			EkmManager ekma = EkmManager.current();
 
			String s = (String) ekma.getConfig().get(strings[28]);
			if (s==null)
				s="";
			size = Integer.parseInt(s);;
			
		} catch (Exception nfe) {
			debug.trace(strings[1], CLASSNAME, methodName, strings[30]);
		}
		return size;
	}
	/**
	 * This helper method gets the batch update timer property from EKM.
	 * If it isnt set, a default value is used; if it cant get it, it returns 0.
	 * 
	 * @return a size on the time in milliseconds at which the batch should be updated
	 */
	private static long getConfigBatchUpdateTimer() {
		final String methodName = strings[35];
		Long time = 0L;
		try {
			EkmManager ekma = EkmManager.current();
 
			String s = (String) ekma.getConfig().get(strings[34]);
			if (s==null)
				s=strings[33];
			time = Long.parseLong(s);;
			
		} catch (Exception nfe) {
			debug.trace(strings[1], CLASSNAME, methodName, strings[36]);
		}
		return time;
	}	
	
	/**
	 * This method its just for testing purposes.
	 * @param args
	 */

	public static void main(String[] args) {
		System.out.println(strings[59]);
		try {
			
			System.out.println(strings[58]);
			KSKeyStoreInterface ksf = KSKeyStoreInterface.getInstance();
			
			System.out.println(strings[57]);
			
			System.out.println(strings[56]);
			testSetKeyEntry();
			System.out.println(strings[55]);				
			System.out.println(strings[54]);
			ksf.getKeyEntry(strings[40],strings[37],strings[39].toCharArray());
			System.out.println(strings[53]);				
			
			System.out.println(strings[52]);
			ksf.changePassword(strings[40],strings[39].toCharArray(),strings[51].toCharArray());
			System.out.println(strings[50]);
			
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	} // end of main

	

	/**
	 * Flushes the shadow keystore of the given keystore.
	 * 
	 * @param s
	 * @throws KLMException 
	 */
           
	public void flush(String s) throws KLMException   {
		final String methodName = strings[0];
		EkmManager ekmm = EkmManager.current();
		KeyStore ks = ekmm.getKeyStoreByName(s);
		if (ks == null) {
			debug.trace(strings[1], CLASSNAME, methodName, strings[3]);
			throw new KLMException(strings[2]);
		}
		try {
			
			ShadowKeyStore siks = getShadowKeyStore(s);
			siks.flush();
		} catch (Exception e) {
			throw new KLMException(e);
		}
	}
	 
	/**
	 * Marks the shadow keystore as pending an update and flags it so that,
	 * when reused, it is updated from the underlying keystore.
	 * @throws KLMException 
	 */
	
	public synchronized void keystoreChanged() throws KLMException {
		try {
			ShadowKeyStore siks = ShadowKeyStoreFactory.getInstance();
			
			if (siks != null) {
				siks.updatePending();
				keystoreIsCurrent = false;
			} 
		} catch (Exception e) {
			throw new KLMException(e);
		}
	}
	
	/**
	 * Utility method to obtain a shadow keystore
	 * @param keyStoreName
	 * @return
	 * @throws Exception if unable to get a shadow keystore
	 */
	private ShadowKeyStore getShadowKeyStore(String keyStoreName) throws Exception {
		ShadowKeyStore siks = null;
		
		// get a hold of the EKM
		EkmManager erem = EkmManager.current();
		
		// get keystore information 
		KLMKeyStore ksInfo = erem.getKLMKeyStore(keyStoreName);
		KeyStore ks = erem.getKeyStoreByName(keyStoreName);
		// get the shadow keystore
		siks = ShadowKeyStoreFactory.getInstance(getConfigBatchUpdateSize(),
						getConfigBatchUpdateTimer(), ksInfo.getKeyStoreLocation(), ks, ksInfo.getKeyStorePwd());
				

		if (keystoreIsCurrent == false) {
			// shadow inited, and dirty
			siks.update(ks);
			keystoreIsCurrent = true;
		}
		
		return siks;
	}

	/**
	 * Changes the password of the underlying keystore. 
	 * Keystores of some types are left unchanged.
	 * 
	 * @param keyStoreName
	 *            The name a the keystore
	 * @param oldPassword
	 *            The old password
	 * @param newPassword
	 *            The new password
	 * 
	 * @throws KLMException
	 */
	@Override
	public synchronized void changePassword(String keyStoreName, char[] oldPassword, char[] newPassword)
			throws KLMException {
		final String methodName = strings[45];

		debug.trace(strings[1], CLASSNAME, methodName, strings[5]
				+ keyStoreName);
		if ((keyStoreName == null) || (oldPassword == null) || (newPassword == null) 
				|| (newPassword.length == 0)) {
			debug.trace(strings[1], CLASSNAME, methodName, strings[44]);
			throw new KLMException(strings[2]);
		} 
		
		String newPasswordStr = new String(newPassword);
			try {
			EkmManager ekma = EkmManager.current();
			KeyStore ks = ekma.getKeyStoreByName(keyStoreName);
			if (ks == null) {
				debug.trace(strings[1], CLASSNAME, methodName, strings[3]);
				throw new KLMException(strings[2]);
			}
			if(ks.getType().toLowerCase().contains(strings[43]))
			{
				debug.trace(strings[1], CLASSNAME, methodName, strings[47]);
				return;
			}
			ShadowKeyStore siks = getShadowKeyStore(keyStoreName);
			siks.changePassword(oldPassword, newPassword);
			debug.trace(strings[1], CLASSNAME, methodName, strings[46]);
			if (!siks.store(keyStoreName, newPasswordStr.toCharArray())) {
				store(keyStoreName, newPasswordStr.toCharArray());
			}
			ekma.reloadKeyStore(keyStoreName, newPasswordStr.toCharArray());
		} catch (Exception e) {
			debug.trace(strings[1], CLASSNAME, methodName, e);
			throw new KLMException(e.getMessage());
		}

	}

}
