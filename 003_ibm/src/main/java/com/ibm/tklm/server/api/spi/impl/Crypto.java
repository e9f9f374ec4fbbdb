/*
 * Wraps common JCA/JCE operations around one provider name that each constructor picks: hashing
 * keys or data, generating and wrapping secret keys, checking that a key pair matches,
 * DER-encoding keys, and building PKCS#12 key stores. Each constructor reads the "fips"
 * configuration attribute. "ON" selects the configured FIPS provider; otherwise the configured
 * default provider is used, or, in the key-store constructors, a hardware provider chosen by key
 * store type. Most instance methods pass providerName to their getInstance lookups, so the choice
 * made at construction governs them. A static holder lazily builds one default instance only to
 * answer getStaticProviderName.
 */
package com.ibm.tklm.server.api.spi.impl;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMKeyStore;
import com.ibm.tklm.common.vobjects.kmip.enums.AlgorithmType;
import com.ibm.tklm.server.db.ejb.DataStoreLocal;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class Crypto {

   /**
    * Assigned in every constructor and never changed afterwards. encryptKey, verifyKeyPair and
    * decryptSecretKey fall back to a provider-less getInstance when it is null; the hash and key
    * generation methods pass it straight through.
    */
   private String providerName = null;
   private KMSDebug debug=KMSDebug.getInstance();
   private String className=Crypto.class.getName();

   /**
    * verifyKeyPair uses this signature name for keys whose algorithm is "EC", because "EC" on its
    * own is a key algorithm name and not a signature name.
    */
   private static String SHA1_ECDSA = "SHA1WithECDSA";

   /**
    * Lazily creates and caches one Crypto built with the no-argument constructor, for use by the
    * static provider lookup.
    */
   private static class CryptoSingeton{
	   private Crypto crypto = null;
	   private KMSDebug debug=KMSDebug.getInstance();
	   private String className=CryptoSingeton.class.getName();

	   /**
	    * Builds the instance on the first call and returns the same object afterwards. If the
	    * constructor throws, the field stays null, so the next call tries again.
	    */
	   public Crypto getCrypto() throws KLMException{
		   debug.entry("klmapi",className,"getCrypto()");
		   if(null == crypto){
			   crypto = new Crypto();
		   }
		   debug.exit("klmapi",className,"getCrypto()");
		   return crypto;
	   }

	   /**
	    * Any failure while building the instance or reading its provider is traced and answered
	    * with the fixed name "IBMJCE" instead of an exception.
	    */
	   public String getStaticProviderName(){
		   debug.entry("klmapi",className,"getStaticProviderName()");
		   try{
			   String result = getCrypto().getProviderName();
			   debug.exit("klmapi",className,"getStaticProviderName()");
			   debug.trace("klmapi",className,"getStaticProviderName() result provider is", result);
			   return result;
		   }catch(Exception e){
			   debug.trace("klmapi",className,"getStaticProviderName()",e);
			   debug.exit("klmapi",className,"getStaticProviderName()");
			   return "IBMJCE";
		   }
	   }
   }

   /**
    * Created when the class initialises, but the Crypto inside it is not constructed until
    * getStaticProviderName is first called.
    */
   private static CryptoSingeton crypto = new CryptoSingeton();

   public static String getStaticProviderName(){
	   return crypto.getStaticProviderName();
   }


   /**
    * Chooses the provider from configuration alone. A KLMException while reading "fips" is only
    * traced, so a read failure behaves like FIPS being off.
    */
   public Crypto() throws KLMException {
      debug.entry("klmapi",className,"Crypto()");
      ConfigServiceImpl config = new ConfigServiceImpl();
      String FIPSString = null;

      try {
         FIPSString = (String) config.getAttributeValue("fips");
         debug.trace("klmapi",className,"Crypto(String)","FIPSString="+FIPSString);
      } catch (KLMException ex) {
         debug.trace("klmapi",className, "Crypto()",ex);
      }

      // The comparison ignores case, so "on" and "On" select the FIPS provider, while "OFF", any
      // other value or null selects the configured default.
      if(FIPSString!=null && FIPSString.compareToIgnoreCase("ON")==0) {
         providerName = TKLMUtil.getConfiguredJCEFipsProvider();
         TKLMUtil.getProvider(providerName);
         debug.trace("klmapi",className,"Crypto()","use crypto provider "+providerName);
      } else {
         providerName = TKLMUtil.getConfiguredJCEProvider();
         TKLMUtil.getProvider(providerName);
         debug.trace("klmapi",className,"Crypto()","use crypto provider "+providerName);
      }
      debug.exit("klmapi",className,"Crypto()");
   }

   /**
    * Looks up the named key store through the data store and maps its type to a provider, unless
    * FIPS is on, in which case the FIPS provider wins regardless of store type.
    */
   public Crypto (String keyStoreName) throws KLMException{
      debug.entry("klmapi",className,"Crypto(String)");
      ConfigServiceImpl config = new ConfigServiceImpl();
      String keyStoreType = "";
      String FIPSString = null;

      try {
         FIPSString = (String) config.getAttributeValue("fips");
      } catch (KLMException ex) {
         debug.trace("klmapi",className, "Crypto(KLMKeyStore)",ex);
      }

      if(FIPSString!=null && FIPSString.compareToIgnoreCase("ON")==0) {
         providerName = TKLMUtil.getConfiguredJCEFipsProvider();
         TKLMUtil.getProvider(providerName);
      } else {
         DataStoreLocal store = null;
         KLMKeyStore klmStore = null;
         try {
            store = APIUtil.getDataStore();
            klmStore = store.lookupKeyStore(keyStoreName);
            keyStoreType = klmStore.getKeyStoreType();
            debug.trace("klmapi",className,"Crypto(String)","Get key store type = "+keyStoreType);
            // Matching ignores case: JCE4758KS and JCE4758RACFKS map to IBMJCE4758, JCECCAKS and
            // JCECCARACFKS map to IBMJCECCA, and any other type maps to the configured default
            // provider.
            if(keyStoreType.compareToIgnoreCase("JCE4758KS")==0
               || keyStoreType.compareToIgnoreCase("JCE4758RACFKS")==0) {
               providerName = "IBMJCE4758";
               debug.trace("klmapi",className,"Crypto(String)","use crypto provider "+providerName);
            } else if (keyStoreType.compareToIgnoreCase("JCECCAKS")==0
                   || keyStoreType.compareToIgnoreCase("JCECCARACFKS")==0) {
               providerName = "IBMJCECCA";
               debug.trace("klmapi",className,"Crypto(String)","use crypto provider "+providerName);
            } else {
               providerName = TKLMUtil.getConfiguredJCEProvider();
               debug.trace("klmapi",className,"Crypto(String)","use crypto provider "+providerName);
            }
         } catch (KLMException ex) {
            // A KLMException from the data store or the lookup does not fail construction; the
            // configured default provider is used instead.
            debug.trace("klmapi",className, "Crypto(KLMKeyStore)",ex);
            providerName = TKLMUtil.getConfiguredJCEProvider();
            debug.trace("klmapi",className,"Crypto(String)","use crypto provider "+providerName);
         }
      }
      debug.exit("klmapi",className,"Crypto(String)");
   }
   
   
   /**
    * Applies the same type-to-provider mapping as the name-based constructor, but to a store the
    * caller already holds. The store is only read when FIPS is off.
    */
   public Crypto (KLMKeyStore klmStore) throws KLMException{
      debug.entry("klmapi",className,"Crypto(KLMKeyStore)");
      ConfigServiceImpl config = new ConfigServiceImpl();
      String keyStoreType = "";
      String FIPSString = null;

      try {
         FIPSString = (String) config.getAttributeValue("fips");
         debug.trace("klmapi",className,"Crypto(KLMKeyStore)","FIPSString="+FIPSString);
      } catch (KLMException ex) {
         debug.trace("klmapi",className, "Crypto(KLMKeyStore)",ex);
      }

      if(FIPSString!=null && FIPSString.compareToIgnoreCase("ON")==0) {
         providerName = TKLMUtil.getConfiguredJCEFipsProvider();
         TKLMUtil.getProvider(providerName);
      } else {
         keyStoreType = klmStore.getKeyStoreType();
         debug.trace("klmapi",className,"Crypto(KLMKeyStore)","Get key store type = "+keyStoreType);
         if(keyStoreType.compareToIgnoreCase("JCE4758KS")==0
            || keyStoreType.compareToIgnoreCase("JCE4758RACFKS")==0) {
            providerName = "IBMJCE4758";
            debug.trace("klmapi",className,"Crypto(KLMKeyStore)","use crypto provider "+providerName);
         } else if (keyStoreType.compareToIgnoreCase("JCECCAKS")==0
			   || keyStoreType.compareToIgnoreCase("JCECCARACFKS")==0) {
			   providerName = "IBMJCECCA";
			   debug.trace("klmapi",className,"Crypto(KLMKeyStore)","use crypto provider "+providerName);
         } else {
            providerName = TKLMUtil.getConfiguredJCEProvider();
            debug.trace("klmapi",className,"Crypto(KLMKeyStore)","use crypto provider "+providerName);
         }
      }
      debug.exit("klmapi",className,"Crypto(KLMKeyStore)");
   }

   public String getProviderName() {
      return providerName;
   }

   /**
    * Returns the SHA256 digest of the key's encoded bytes, computed through providerName. Any
    * exception, such as the provider lacking that algorithm, is traced and turned into a null
    * return instead of an error.
    */
   public byte[] calculateHashValue(Key key){
      debug.entry("klmapi",className,"claculateHashValue");
      MessageDigest md = null;
      try {
         md = MessageDigest.getInstance("SHA256",providerName);
         byte[] encoded = null;
         if(key!=null) {
            encoded = key.getEncoded();
         } else {
            // A null key is hashed as zero-length input, so callers get the digest of empty data
            // rather than a failure.
            encoded = "".getBytes();
         }
         debug.exit("klmapi",className,"claculateHashValue");
         return md.digest(encoded);
      }
      catch(Exception ex){
         debug.trace("klmapi",className,"claculateHashValue",ex);
         debug.exit("klmapi",className,"claculateHashValue");
         return null;
      }
   }
   
   /**
    * Fills an array with numOfKeys keys from one KeyGenerator. A keysize of -1 asks for a default
    * size, which exists only for DES (56) and DESede (168). When the provider is IBMJCECCA and
    * checkCCAFlag is true, the generator is instead initialised with a reflectively built
    * CCAAlgorithmParameterSpec carrying the size and a byte 0. Every exception inside the try
    * becomes a KLMException with the original as cause. A negative numOfKeys fails at the array
    * allocation, before the try, and is not wrapped.
    */
   public SecretKey[] generateSecretKeys(String keyAlgorithm,int keysize,int numOfKeys) throws KLMException {
      debug.trace("klmapi",className,"generateSecretKeys","key alg = "+keyAlgorithm+", keysize = "+keysize+", num of keys = "+numOfKeys);
      SecretKey[] secKeys = new SecretKey[numOfKeys];
      KeyGenerator keygen = null;
      try {
         // Maps the enum name for triple DES to the JCA name "DESede". This also lets the keysize
         // -1 default branch below handle it.
         if(AlgorithmType.TRIPLE_DES.name().equals(keyAlgorithm)){
        	 keyAlgorithm="DESede";
        }
         keygen = KeyGenerator.getInstance(keyAlgorithm,providerName);
         if(keysize!=-1) {
        	 // The && short-circuits, so checkCCAFlag, which re-reads the configuration file, runs
        	 // only for the IBMJCECCA provider.
        	 if ((providerName.compareToIgnoreCase("IBMJCECCA") == 0)&& (checkCCAFlag())) {
			    debug.trace("klmapi",className,"generateSecretKeys()", "Generate a symmetric key in the CKDS 1.");
        		 // The spec class is resolved by name, so if it is absent a ClassNotFoundException
        		 // is raised here and the catch below reports it as KLMException.
        		 Class paramSpecClass = Class.forName("com.ibm.crypto.hdwrCCA.provider.CCAAlgorithmParameterSpec");
        		 byte CKDS_TYPE = 0;
        		 // Setup the constructor object
        		 Object args[] = {keysize, CKDS_TYPE};
        		 Class argsClass[] = { int.class, byte.class };
        		 Constructor con = paramSpecClass.getConstructor(argsClass);
        		 AlgorithmParameterSpec keyspec = (AlgorithmParameterSpec) con.newInstance(args);
        		 keygen.init(keyspec,null);
			 }

			 else {
			   keygen.init(keysize);
			 }
         } else {
             // Only reached when keysize is -1. For example, ("DES", -1) initialises with 56 and
             // ("TRIPLE_DES", -1) initialises with 168.
             if ("DES".equalsIgnoreCase(keyAlgorithm)) {
            	 if ((providerName.compareToIgnoreCase("IBMJCECCA") == 0)&& (checkCCAFlag())) {
				    debug.trace("klmapi",className,"generateSecretKeys()", "Generate a symmetric key in the CKDS 2.");
            		 Class paramSpecClass = Class.forName("com.ibm.crypto.hdwrCCA.provider.CCAAlgorithmParameterSpec");
            		 byte CKDS_TYPE = 0;
            		 // Setup the constructor object
            		 Object args[] = {56, CKDS_TYPE};
            		 Class argsClass[] = { int.class, byte.class };
            		 Constructor con = paramSpecClass.getConstructor(argsClass);
            		 AlgorithmParameterSpec keyspec = (AlgorithmParameterSpec) con.newInstance(args);
            		 keygen.init(keyspec,null);
				 }

				 else {
                    keygen.init(56);
				 }

            } else if ("DESede".equalsIgnoreCase(keyAlgorithm)) {
            	 if ((providerName.compareToIgnoreCase("IBMJCECCA") == 0)&& (checkCCAFlag())) {
				    debug.trace("klmapi",className,"generateSecretKeys()", "Generate a symmetric key in the CKDS 3.");
            		 Class paramSpecClass = Class.forName("com.ibm.crypto.hdwrCCA.provider.CCAAlgorithmParameterSpec");
            		 byte CKDS_TYPE = 0;
            		 // Setup the constructor object
            		 Object args[] = {168, CKDS_TYPE};
            		 Class argsClass[] = { int.class, byte.class };
            		 Constructor con = paramSpecClass.getConstructor(argsClass);
            		 AlgorithmParameterSpec keyspec = (AlgorithmParameterSpec) con.newInstance(args);
            		 keygen.init(keyspec,null);
				 }

				 else {
                    keygen.init(168);
				 }
			} else {
				// Any other algorithm with keysize -1 ends here; for example, "AES" with -1 fails
				// and is reported as KLMException.
				throw new Exception(
						"Please provide -keysize for secret key generation");
			}
         }
         // Every pass produces a fresh key from the same initialised generator. With numOfKeys 0
         // the generator is still initialised, and an empty array is returned.
         for(int i=0;i<numOfKeys;i++) {
            SecretKey sk = keygen.generateKey();
            secKeys[i] = sk;
         }
         return secKeys;
      } catch (Exception ex) {
         debug.trace("klmapi",className,"generateSecretKeys",ex);
         throw new KLMException("CTGKM0597E",ex);
      }
   }
   
   /**
    * Wraps secKey under pubKey with a Cipher named only by the public key's algorithm, for example
    * "RSA", so the provider's default mode and padding apply. Failures raise KLMException without
    * the cause. A null pubKey fails before the try, at getAlgorithm.
    */
   public byte [] encryptKey(PublicKey pubKey, SecretKey secKey) throws KLMException {
      debug.entry("klmapi",className,"encryptKey");
      byte [] cipherKey = {0};
      Cipher cp;
      String keyAlg = pubKey.getAlgorithm();
      try {
         if (providerName == null)
            cp = Cipher.getInstance(keyAlg);
         else {
        	cp = Cipher.getInstance(keyAlg,providerName);
         }
         cp.init(Cipher.WRAP_MODE, pubKey);
         cipherKey = cp.wrap(secKey);
      } catch (Exception ex) {
         debug.trace("klmapi",className,"encryptKey",ex);
         throw new KLMException("CTGKM0421E");
      }
      debug.exit("klmapi",className,"encryptKey");
      return cipherKey;
   }
   
   
   /**
    * Accepts only RSA, DSA and EC private keys and returns their getEncoded bytes, which by JCA
    * convention are PKCS#8 for these types. A null key fails every instanceof test and reaches the
    * else branch, where pk.getClass() throws NullPointerException.
    */
   public byte [] producePKCS8Bytes(PrivateKey pk) throws InvalidKeyException {
      byte [] answer = null;
      if (pk instanceof java.security.interfaces.RSAPrivateKey) {
         java.security.interfaces.RSAPrivateKey rpk = (java.security.interfaces.RSAPrivateKey) pk;
         answer = rpk.getEncoded();
      } else if (pk instanceof java.security.interfaces.DSAPrivateKey) {
         java.security.interfaces.DSAPrivateKey rpk = (java.security.interfaces.DSAPrivateKey) pk;
         answer = rpk.getEncoded();
      } else if (pk instanceof java.security.interfaces.ECPrivateKey) {
         java.security.interfaces.ECPrivateKey rpk = (java.security.interfaces.ECPrivateKey) pk;
         answer = rpk.getEncoded();
      } else {
         throw new InvalidKeyException("unexpected key type..."
              + pk.getClass().getCanonicalName());
      }
      
      return answer;
   }

   /**
    * Same dispatch as producePKCS8Bytes, but for public keys, whose getEncoded form is an X.509
    * SubjectPublicKeyInfo. Other key types raise InvalidKeyException naming the class.
    */
   public byte[] produceX509Bytes(PublicKey pk) throws InvalidKeyException {
      byte [] answer = null;
      if (pk instanceof RSAPublicKey) {
         RSAPublicKey rpk = (RSAPublicKey) pk;
         answer = rpk.getEncoded();
      } else if (pk instanceof DSAPublicKey) {
            DSAPublicKey dpk = (DSAPublicKey) pk;
            answer = dpk.getEncoded();
      } else if (pk instanceof java.security.interfaces.ECPublicKey) {
         java.security.interfaces.ECPublicKey rpk = (java.security.interfaces.ECPublicKey) pk;
         answer = rpk.getEncoded();
      } else {
         throw new InvalidKeyException("unexpected key type..."
              + pk.getClass().getCanonicalName());
      }
      return answer;
    }

   /**
    * Hand-builds a DER SEQUENCE of INTEGERs. For a CRT key this gives nine values in the order
    * version 0, modulus, public exponent, private exponent, p, q, both prime exponents and the CRT
    * coefficient. A non-CRT key yields only version, modulus and private exponent.
    * BigInteger.toByteArray adds a leading zero byte when the high bit is set, which keeps every
    * INTEGER positive. For example, ZERO gives {0}, encoded as 02 01 00.
    */
   public byte [] producePKCS1Bytes(PrivateKey pk) throws InvalidKeyException {
      if (!(pk instanceof RSAPrivateKey)) {
         throw new InvalidKeyException("only handle RSAPrivateKey");
      }
      DerOutputStream dos = new DerOutputStream();
      DerValue [] vals = null;
      if (pk instanceof RSAPrivateCrtKey) {
         RSAPrivateCrtKey rpk = (RSAPrivateCrtKey) pk;
         vals = new DerValue[9];
         vals[0] = new DerValue(DerValue.tag_Integer,
              BigInteger.ZERO.toByteArray());
         vals[1] = new DerValue(DerValue.tag_Integer,
              rpk.getModulus().toByteArray());
         vals[2] = new DerValue(DerValue.tag_Integer,
              rpk.getPublicExponent().toByteArray());
         vals[3] = new DerValue(DerValue.tag_Integer,
              rpk.getPrivateExponent().toByteArray());
         vals[4] = new DerValue(DerValue.tag_Integer,
              rpk.getPrimeP().toByteArray());
         vals[5] = new DerValue(DerValue.tag_Integer,
              rpk.getPrimeQ().toByteArray());
         vals[6] = new DerValue(DerValue.tag_Integer,
              rpk.getPrimeExponentP().toByteArray());
         vals[7] = new DerValue(DerValue.tag_Integer,
              rpk.getPrimeExponentQ().toByteArray());
         vals[8] = new DerValue(DerValue.tag_Integer,
              rpk.getCrtCoefficient().toByteArray());
      } else {
         RSAPrivateKey rpk = (RSAPrivateKey) pk;
         vals = new DerValue[3];
         vals[0] = new DerValue(DerValue.tag_Integer,
              BigInteger.ZERO.toByteArray());
         vals[1] = new DerValue(DerValue.tag_Integer,
              rpk.getModulus().toByteArray());
         vals[2] = new DerValue(DerValue.tag_Integer,
              rpk.getPrivateExponent().toByteArray());
      }
      try {
         // Wraps all values in one SEQUENCE; an encoding IOException is rethrown as
         // InvalidKeyException so callers face a single checked type.
         dos.putSequence(vals);
      } catch (IOException ioe) {
         throw new InvalidKeyException(ioe);
      }
      return dos.toByteArray();
   }

   /**
    * Encodes an RSA public key as SEQUENCE { modulus, publicExponent }, with no algorithm
    * identifier around it, unlike produceX509Bytes. For example, an exponent of 65537 becomes the
    * bytes 01 00 01.
    */
   public byte[] producePKCS1Bytes(PublicKey pk) throws InvalidKeyException {
      if (!(pk instanceof RSAPublicKey)) {
         throw new InvalidKeyException("only handle RSAPublicKey");
      }
      DerOutputStream dos = new DerOutputStream();
      RSAPublicKey rpk = (RSAPublicKey) pk;
      DerValue [] vals = new DerValue[2];
      vals[0] = new DerValue(DerValue.tag_Integer,
           rpk.getModulus().toByteArray());
      vals[1] = new DerValue(DerValue.tag_Integer,
           rpk.getPublicExponent().toByteArray());
      try {
         dos.putSequence(vals);
      } catch (IOException ioe) {
         throw new InvalidKeyException(ioe);
      }
      return dos.toByteArray();
    }
   
   /**
    * Tests whether the two keys belong together by signing a fixed message with privKey and
    * verifying it with pubKey. The public key's algorithm name is used directly as the signature
    * name, except that EC is replaced by SHA1WithECDSA. A failed verification returns false, while
    * any exception, including a null pubKey inside the try, raises KLMException.
    */
   public boolean verifyKeyPair(PrivateKey privKey,PublicKey pubKey) throws KLMException {
      debug.entry("klmapi",className,"verifyKeyPair");
      // The text itself does not matter; the same bytes, from the same default charset, feed both
      // the sign and the verify pass.
      String dummyText = "a dummy short text message";
      byte [] dummyData = dummyText.getBytes();
      Signature sig = null;
      boolean verified = false;
      try {
         String algorithm = pubKey.getAlgorithm();
         if (pubKey.getAlgorithm().equalsIgnoreCase("EC")) {
        	 algorithm = SHA1_ECDSA;
         }
         if (providerName == null)
            sig = Signature.getInstance(algorithm);
         else {
        	 sig = Signature.getInstance(algorithm, providerName);
         }
         byte [] signature = null;
         // The signing pass must finish before initVerify, because one Signature object is reused.
         // initVerify resets it, which is why update is called again with the same data.
         sig.initSign(privKey);
         sig.update(dummyData);
         signature = sig.sign();
         sig.initVerify(pubKey);
         sig.update(dummyData);
         if(sig.verify(signature)==true) {
            debug.trace("klmapi",className,"verifyKeyCert","find the matched private key");
            verified = true;
         }  
      } catch(Exception ex) {
         debug.trace("klmapi",className,"verifyKeyPair",ex);
         throw new KLMException("CTGKM0423E");
      }
      debug.exit("klmapi",className,"verifyKeyPair");
      return verified;
   }
   
   /**
    * Reverses encryptKey by unwrapping with a Cipher named by the private key's algorithm,
    * producing a SecretKey of secretKeyalg. Failures raise KLMException without the cause. A null
    * privKey fails before the try, at getAlgorithm.
    */
   public SecretKey decryptSecretKey(byte [] wrappedKey,String secretKeyalg,PrivateKey privKey) throws KLMException{
      debug.entry("klmapi",className,"decryptSecretKey");
      Cipher cp = null;
      String keyAlg = privKey.getAlgorithm();
      SecretKey secretKey = null;
      try {
         if (providerName == null)
            cp = Cipher.getInstance(keyAlg);
         else {
           cp = Cipher.getInstance(keyAlg,providerName);
         }
         cp.init(Cipher.UNWRAP_MODE, privKey);
        
        	 secretKey = (SecretKey)cp.unwrap(wrappedKey, secretKeyalg, Cipher.SECRET_KEY);
        
     
         
      } catch (Exception ex) {
         debug.trace("klmapi",className,"decryptSecretKey",ex);
         throw new KLMException("CTGKM0424E");
      }
      debug.exit("klmapi",className,"decryptSecretKey");
      return secretKey;
   }
   
   /**
    * Always uses the IBMJCECCA provider rather than providerName. It builds an RSAKeyParameterSpec
    * reflectively from keySize and the bytes 0 and 4 and initialises an RSA generator with it. Any
    * failure, including a missing class or constructor, becomes KLMException with the cause.
    */
   protected KeyPair generateIBMJCECCAKeyPair(int keySize)
		   throws KLMException {
		   try {

		 	  // Get an instance of a KeyPairGenerator
		 	  debug.entry("klmapi",className, "generateIBMJCECCAKeyPair("
				   + keySize +")");
		 	  debug.trace("klmapi",className, "generateIBMJCECCAKeyPair",
				   "Getting an instance of a KeyPairGenerator in IBMJCECCA");
		 	  KeyPairGenerator keyPairGen =
				  KeyPairGenerator.getInstance("RSA", "IBMJCECCA");

		 	  // Generate an RSA key pair in the PKDS

		 	   debug.trace("klmapi",className, "generateIBMJCECCAKeyPair",
					   "Generating a PKDS key pair");
               Class paramSpecClass = Class.forName("com.ibm.crypto.hdwrCCA.provider.RSAKeyParameterSpec");
               byte PKDS_TYPE = 0;
               byte KEYMANAGEMENT_TYPE = 4;
               Object args[] = {keySize, PKDS_TYPE, KEYMANAGEMENT_TYPE };
               Class argsClass[] = { int.class, byte.class, byte.class };
               Constructor con = paramSpecClass.getConstructor(argsClass);
               AlgorithmParameterSpec keyspec = (AlgorithmParameterSpec) con.newInstance(args);
               keyPairGen.initialize(keyspec);
		 	   KeyPair keyPair = keyPairGen.generateKeyPair();
		 	   debug.exit("klmapi",className, "generateIBMJCECCAKeyPair",
				   keyPair);
               return keyPair;
		   } catch (Exception e) {
			   throw new KLMException(
					   "Unable to generate IBMJCECCA key pair", e);
		   }
   }

   /**
    * Uses the library's default key pair generator provider rather than providerName, and
    * initialises an ECDSA generator with keySize bits. The entry trace joins the method name and
    * size with no separator, for example generateIBMJCEECDSAKeyPair256.
    */
   protected KeyPair generateIBMJCEECDSAKeyPair(int keySize)
		   throws KLMException {
	   String METHOD = "generateIBMJCEECDSAKeyPair";
	   try {

		   // Get an instance of a KeyPairGenerator
		   debug.entry("klmapi",className, METHOD + keySize);
		   KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("ECDSA", TKLMUtil.DEFAULT_KEY_PAIR_GENERATOR_PROVIDER);

		   debug.trace("klmapi",className, METHOD,"Generating ECDSA key pair");
		   keyPairGen.initialize(keySize);
		   KeyPair keyPair = keyPairGen.generateKeyPair();
		   debug.exit("klmapi",className, METHOD,keyPair);
		   return keyPair;
	   } catch (Exception e) {
		   throw new KLMException(
				   "Unable to generate ECDSA key pair", e);
	   }
   }

   /**
    * Re-reads the configuration on every call. The path is the config location and CONFIG_FILE
    * joined by plain concatenation. A failure to get the location becomes KLMException with the
    * same message.
    */
   protected boolean checkCCAFlag() throws KLMException {
	   debug.entry("klmapi",className, "checkCCAFlag");

	   String configRoot = null;
	   try{
		   configRoot = TKLMUtil.getConfigLocation();
	   } catch(Exception e){
		   throw new KLMException(e.getMessage(), e);
	   }

	   String configFile = TKLMUtil.CONFIG_FILE;
	   String configName = configRoot + configFile;
	   
	   //Initialize Configuration
	   Config config = Config.getInstance("com.ibm.tklm.common.config.ConfigImpl");
	   debug.trace("klmapi",className, "checkCCAFlag", "Initializing configuration file: " + configName);

	   config.init(configName);
       // Only a value whose text equals "true" ignoring case enables the flag. For example, "TRUE"
       // gives true, while "yes" or a missing key gives false.
       Object flagObj = config.get("requireHardwareProtectionForSymmetricKeys");

       if (flagObj == null) {
    	   debug.exit("klmapi", className, "checkCCAFlag", false);
    	   return false;
       }

       String flag = flagObj.toString();
       if (flag.equalsIgnoreCase("true")){
    	   debug.exit("klmapi", className, "checkCCAFlag", true);
    	   return true;
       }

       debug.exit("klmapi", className, "checkCCAFlag", false);
       return false;
   }

	/**
	 * Only the digest lookup is wrapped: an unknown algorithm or provider raises KLMException with
	 * hashAlgName as its argument. Exceptions from getEncoded or digest, such as a null jceKey,
	 * propagate unwrapped.
	 */
	protected byte[] computeDigest(Key jceKey, String hashAlgName)
			throws KLMException {
		String METHOD = "computeDigest(Key, hashAlgName)";
		debug.entry("klmapi", className, METHOD + ": " + hashAlgName);
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(hashAlgName, providerName);
		} catch (Exception e) {
			debug.trace("klmapi", className, METHOD, e);
			throw new KLMException("CTGKM1543E",
					new Object[] { hashAlgName });
		}
		debug.exit("klmapi", className, METHOD);
		return md.digest(jceKey.getEncoded());
	}

   /**
    * Unlike calculateHashValue(Key), the algorithm is chosen by the caller; null data is hashed as
    * empty input. Any failure is traced and returns null, and the exit trace is written before the
    * digest runs.
    */
   public byte[] calculateHashValue(byte[] data, String hashFunction) {
	   String methodName = "claculateHashValue (byte[], hashFunction";
	   debug.entry("klmapi",className, methodName);
	   MessageDigest md = null;
	   try {
		   md = MessageDigest.getInstance(hashFunction, providerName);
		   debug.exit("klmapi",className, methodName, "Successfully calculated hash");
		   if (data != null) {
			   return md.digest(data);
		   } else {
			   return md.digest("".getBytes());
		   }
	   } catch (Exception ex) {
		   String msg = "Exception "
				   + ex.toString()
				   + " occurred while calculating the hashvalue for a key. Contact your IBM representative";
		   debug.trace("klmapi",className, methodName, msg);
		   debug.exit("klmapi",className, methodName);
		   return null;
	   }
   }

   /**
    * Treats length as a bit count and returns length/8 characters drawn from a 72-character
    * alphabet, encoded with the default charset. For example, 256 gives 32 characters, hence 32
    * bytes, since all are ASCII. Any length below 8 yields an empty array, and a negative length
    * fails at the char array allocation.
    */
   public byte[] generateSecret(int length) {
	   String methodName = "generateSecret (int)";
	   debug.entry("klmapi",className, methodName);
	   char[] ch = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!@#$%^&*()"
			   .toCharArray();
	   char[] c = new char[length / 8];
	   SecureRandom random = new SecureRandom();
	   for (int i = 0; i < length / 8; i++) {
		   // nextInt(ch.length) picks an index uniformly in 0..71, so each character is chosen
		   // independently of the others.
		   c[i] = ch[random.nextInt(ch.length)];
	   }
	   debug.exit("klmapi",className, methodName);
	   return new String(c).getBytes();
   }

   
   
   /**
    * Builds an in-memory PKCS#12 store from parallel inputs: entry x uses aliases[x],
    * privKeyList.get(x) and certsList.get(x), and every entry is protected by the same keyPass. If
    * a list is shorter than aliases, the index error inside the try becomes KLMException. A
    * repeated alias overwrites its earlier entry, as KeyStore does. The store is only returned,
    * not saved to disk.
    */
   public java.security.KeyStore exportGroupOfKeys(List<PrivateKey> privKeyList,
         List<X509Certificate[]> certsList,String[] aliases,char[] keyPass) 
         throws KLMException, KeyStoreException, NoSuchProviderException {
      debug.entry("klmapi",className,"pkcs12Encode");
      KeyStore exportKS = KeyStore.getInstance("pkcs12",
           TKLMUtil.DEFAULT_KEY_STORE_PROVIDER);
      try {
         // Loading with nulls creates an empty store; without it setKeyEntry would throw because
         // the store is uninitialised.
         exportKS.load(null, null);
         for (int x = 0; x < aliases.length; x++) {
            PrivateKey privKey = privKeyList.get(x);
            X509Certificate [] certs = certsList.get(x);
            String alias = aliases[x];
            exportKS.setKeyEntry(alias, privKey, keyPass, certs);
         }
      } catch (Exception ex) {
         debug.trace("klmapi",className,"pkcs12Encode",ex);
         throw new KLMException("CTGKM0422E");
      }
      debug.exit("klmapi",className,"pkcs12Encode");
      return exportKS;
   }

}
