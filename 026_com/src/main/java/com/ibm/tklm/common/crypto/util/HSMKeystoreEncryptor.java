/*
 * Gives the encryptor that keeps its master key in a PKCS#11 hardware keystore. EncryptorFactory
 * builds it and then calls init, which reads the library path and PIN from the settings, registers
 * an IBMPKCS11Impl provider and opens the token keystore; these steps fill the inherited
 * cipherPassword, provider and keystore fields that later calls need. loadCipher fetches the
 * master key by alias, making and storing a new key on first use, and builds a Cipher from it.
 * encryptDataWithKey and decryptDataWithKey wrap the parent's work with padding and unpadding.
 */
package com.ibm.tklm.common.crypto.util;

import com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl;
import com.ibm.tklm.common.util.EncryptionException;

import java.io.File;
import java.security.Key;
import java.security.KeyStore;
import java.security.Security;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

class HSMKeystoreEncryptor extends AbstractKeystoreEncryptor{

    /**
     * Path read from PROP_PKCS11_CONFIG_FILE by init; addProvider reads this field, so it must be
     * set first.
     */
    private String libPath = null;
    /**
     * Kept from init so that loadCipher can hand the settings to getMasterKey when a missing key
     * has to be generated.
     */
    private Properties cipherSettings = null;
    public static final String PROP_PKCS11_PIN = "pkcs11.pin";
    public static final String PROP_PKCS11_OBFUSCATED_PIN = "pkcs11.pin.obfuscated";
    public static final String PROP_PKCS11_CONFIG_FILE = "pkcs11.config";
    public static final String DEFAULT_PKCS11_PROVIDER="IBMPKCS11Impl-TKLM";
    protected static final String KEYSTORE_TYPE_PKCS11 = "PKCS11IMPLKS";

    /**
     * Does no HSM work itself; the token is opened only when init runs, as
     * EncryptorFactory.loadEncryptor does right after construction.
     */
    HSMKeystoreEncryptor(Properties cipherSettings)throws EncryptionException{
        super(cipherSettings);
    }

    public void init(Properties cipherSettings)throws EncryptionException{
    	final String METHOD_NAME ="init(Properties)";

    	debug.entry("klmstoreapi",CLASS_NAME,METHOD_NAME);
        // The order below matters: the provider needs libPath and the PIN, and loadKeyStore asks
        // for the provider by name, so each step depends on the ones before it.
        this.cipherSettings=cipherSettings;

        try{
            libPath =getLibPath(cipherSettings);
        	cipherPassword=getPin(cipherSettings);
        	addProvider(cipherSettings);
        	keystore=loadKeyStore(cipherSettings);

        	// Set only after all four steps succeed; a failure in any of them leaves it unset.
        	initialized = true;
    	}
    	catch(Exception error){
            // Any failure, checked or not, is rethrown as CTGKM3321E with the type "HSM", keeping
            // the cause.
            EncryptionException ex= new EncryptionException(CTGKM3321E_LOAD_ENCRYPTOR_ERROR, new Object[] { getType()}, error);
            debug.trace("klmapi",CLASS_NAME,METHOD_NAME,"Error while loading encryptor object",error);
            throw ex;
        }

        debug.exit("klmstoreapi",CLASS_NAME,METHOD_NAME);
    }

    public Cipher loadCipher(int mode, String alias) throws EncryptionException{

        final String METHOD_NAME ="loadCipher(int mode)";
        debug.entry("klmstoreapi",CLASS_NAME,METHOD_NAME);

		SecretKey mastKey =null;
		Cipher cipher = null;

		try{
                    // Only EncryptionException is caught here; it is rewrapped as CTGKM3326E
                    // carrying the inner message.
                    mastKey=getMasterKey(keystore, alias , cipherPassword, this.cipherSettings);
			cipher = CryptoUtil.loadCipherObject(mastKey, mode, DEFAULT_PKCS11_PROVIDER);
		}
		catch(EncryptionException ex){
            EncryptionException e = new EncryptionException(CTGKM3326E_LOAD_MK_ERROR, new Object[] {ex.getMessage()},ex);
            debug.trace("klmapi",CLASS_NAME,METHOD_NAME,"Error while loading master key object",ex);

            throw e;
        }
        debug.exit("klmstoreapi",CLASS_NAME,METHOD_NAME);
        return cipher;
    }

    public Cipher loadCipher(int mode)throws EncryptionException{
            // With no alias given, the master key is looked up under "tklmcipherkey".
            return this.loadCipher(mode, "tklmcipherkey");
    }

    public byte[] encryptDataWithKey(byte [] plainData, Cipher encCipher)throws EncryptionException{

        // Data is padded before the parent encrypts it, so output from here must be read back
        // through decryptDataWithKey below, which strips the padding again.
        byte[] paddedData=CryptoUtil.pad(plainData);

        return super.encryptDataWithKey(paddedData, encCipher);
    }

    public byte[] decryptDataWithKey(byte [] encData, Cipher decCipher)throws EncryptionException{

        byte [] decData =super.decryptDataWithKey(encData, decCipher);

        return CryptoUtil.unpad(decData);
    }

    public javax.crypto.SecretKey getMasterKey() throws EncryptionException{
        return null;
    }

    public javax.crypto.SecretKey getNewMasterKey() throws EncryptionException{
        return null;
    }


    private String getLibPath(Properties cipherSettings)throws EncryptionException{
		final String METHOD_NAME ="getLibPath(Properties cipherSettings)";

		debug.entry("klmstoreapi",CLASS_NAME,METHOD_NAME);

    	String libPath=cipherSettings.getProperty(PROP_PKCS11_CONFIG_FILE);
    	// A null or empty value throws CTGKM3371E; a value naming a missing path or a directory
    	// throws CTGKM3372E with that path.
    	if ((libPath == null)||(libPath.length() == 0)){

		debug.exit("klmstoreapi",CLASS_NAME,"getLibPath(Properties cipherSettings)");

            throw new EncryptionException("CTGKM3371E");
        }
    	else{

    		File libFile=new File(libPath);

    		if((libFile.exists())&&(libFile.isFile())){
                    debug.exit("klmstoreapi",CLASS_NAME,METHOD_NAME);
    			return libPath;
    		}
    		else{
                throw new EncryptionException("CTGKM3372E",new Object[] {libPath});
            }
    	}
    }

    private char [] getPin(Properties cipherSettings)throws EncryptionException{
	final String METHOD_NAME ="getPin()";
	debug.entry("klmstoreapi",CLASS_NAME,METHOD_NAME);
	char[] acpin;
	String pin=cipherSettings.getProperty(PROP_PKCS11_PIN);
        String obfPin = cipherSettings.getProperty(PROP_PKCS11_OBFUSCATED_PIN);

        if(pin == null){
        String decryptedPin=null;
        try {
                decryptedPin= getDecryptedPasswordForFlatFile(obfPin);
        } catch (Exception ex){
                debug.trace("klmapi", CLASS_NAME, METHOD_NAME, "Unable to decrypt HSM pin", ex);
                throw new EncryptionException("Unable to decrypt HSM pin" + ex.getMessage());
        }
        acpin = decryptedPin.toCharArray();
        }
        else{
            // The PIN is copied into a char array, the form that the provider Init and
            // KeyStore.load take.
            acpin = new char[pin.length()];
            pin.getChars(0, acpin.length, acpin, 0);
            }
	debug.exit("klmstoreapi",CLASS_NAME,METHOD_NAME);
	return acpin;
    }

    private void addProvider(Properties cipherSettings)throws EncryptionException{

	final String METHOD_NAME ="addProvider(Properties)";
	debug.entry("klmstoreapi",CLASS_NAME,METHOD_NAME);
	// Set up and add the PKCS11 provider

        try{

	    IBMPKCS11Impl p = new IBMPKCS11Impl(libPath);
	    p.Init(libPath, cipherPassword);

	    // Registering the provider with Security lets loadKeyStore and moveKeytoKS reach it by
	    // name.
	    Security.addProvider(p);
            provider=p.getName();
        }
        catch(Exception ex){
            debug.trace("klmapi",CLASS_NAME,METHOD_NAME, "Unable to load provider 'com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl'", ex);
            throw new EncryptionException("Unable to load provider 'com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl' :"+ ex.getMessage());
        }

    debug.exit("klmstoreapi",CLASS_NAME,METHOD_NAME);
    }

    private KeyStore loadKeyStore(Properties cipherSettings)throws EncryptionException{

	final String METHOD_NAME ="loadKeyStore(Properties)";

	debug.entry("klmstoreapi",CLASS_NAME,METHOD_NAME);
    KeyStore ks=null;

    try{

        ks = KeyStore.getInstance(KEYSTORE_TYPE_PKCS11,DEFAULT_PKCS11_PROVIDER);

        // PKCS#11 keystores are loaded with a null stream; the PIN alone logs in to the token.
        ks.load(null, cipherPassword);

        // Records whether a pending "NewMasterKey" entry is already on the token.
        this.newMasterKeyExist=ks.containsAlias("NewMasterKey");

    }
    catch(Exception ex){
        debug.trace("klmapi",CLASS_NAME,METHOD_NAME, "Unable to load PKCS11 Keystore :", ex);

        throw new EncryptionException("Unable to load PKCS11 Keystore :" + ex.getMessage());

        }

    debug.exit("klmstoreapi",CLASS_NAME,METHOD_NAME);

	return ks;
    }

    protected void moveKeytoKS(KeyStore ks,SecretKey key,String alias,char[] password)throws EncryptionException{

		final String METHOD_NAME="moveKeytoPKCS11(KeyStore ks,SecretKey key, char [] password)";

		debug.entry("klmstoreapi",CLASS_NAME,METHOD_NAME);

		try{
			// The key is first translated through the PKCS#11 provider's AES SecretKeyFactory so
			// that setKeyEntry gets a key object that provider accepts; secret key entries take a
			// null certificate chain.
			SecretKeyFactory skf = SecretKeyFactory.getInstance("AES", DEFAULT_PKCS11_PROVIDER);
			java.security.Key keyTran = skf.translateKey(key);
			ks.setKeyEntry(alias, keyTran, password, null);
		}catch(Exception e){
			debug.trace("server",CLASS_NAME,METHOD_NAME,"Unable to set master key to HSM.",e);
            debug.exit("klmstoreapi",CLASS_NAME,METHOD_NAME);
			throw new EncryptionException("Unable to set master key to HSM" + e.getMessage());
		}
		debug.exit("klmstoreapi",CLASS_NAME,METHOD_NAME);
	
	}
	
	private SecretKey getMasterKey(KeyStore ks,String alias, char [] password, Properties cipherSettings)throws EncryptionException{

        final String METHOD_NAME = "getMasterKey(KeyStore ks,String alias, char [] password)";

        debug.entry("klmstoreapi",CLASS_NAME,METHOD_NAME);

        SecretKey secretKey=null;

		try{

		// A missing alias yields null rather than an exception, which selects the
		// generate-and-store path below.
		secretKey=(SecretKey)ks.getKey(alias, password);

        }catch(Exception e){

            debug.trace("server",CLASS_NAME,METHOD_NAME,"Unable to get master key from HSM.", e );

            throw new EncryptionException("Unable to get master key from HSM." + e.getMessage());

        }

        if(secretKey == null){

            // On first use for an alias, a fresh key is generated, written to the token, then read
            // back so the caller gets the token's own entry rather than the generated object.
            secretKey=generateSecretKey(cipherSettings, DEFAULT_PKCS11_PROVIDER);

            moveKeytoKS(ks, secretKey, alias, password);

            try{

                secretKey=(SecretKey)ks.getKey(alias, password);

            }catch(Exception e){
                debug.trace("server",CLASS_NAME,METHOD_NAME,"Unable to get master key from HSM.", e );
                throw new EncryptionException("Unable to get master key from HSM." + e.getMessage());
            }
        }

        debug.exit("klmstoreapi",CLASS_NAME,METHOD_NAME);

        return secretKey;
    }

    public String getType(){
        // Returns the same constant EncryptorFactory checks for, and init puts it in its error
        // message.
        return EncryptorFactory.HSM_ENCRYPTOR;
    }
}
