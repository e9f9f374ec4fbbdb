/*
 * Wraps Java crypto operations used while migrating keys: digests, batches of secret keys,
 * wrapping and unwrapping secret keys under an asymmetric key pair, sign-then-verify checks that a
 * private and a public key match, key pair generation and key size reporting. Each constructor
 * reads a mode setting from the shared Config or from a Properties object and records in
 * providerName either the configured FIPS provider or the configured default provider. The
 * instance methods then request their engines from that provider by name. All literal text comes
 * from the STRINGS table, which is filled once when the class loads.
 */
package com.ibm.tklm.migration.ekm21;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.util.TKLMUtil;
import com.ibm.tklm.common.vobjects.KLMKeyStore;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class Crypto {
    /**
     * Stays null until a constructor picks a provider. The wrap, unwrap and verify methods fall
     * back to the default provider lookup while it is null.
     */
    private String providerName = null;
    private KMSDebug debug = KMSDebug.getInstance();
    private String className = Crypto.class.getName();
    /**
     * Digest algorithm used by calculateHashValue(Key). Every constructor seeds it from the string
     * table, and only the no-argument constructor replaces it with a configured value.
     */
    private String hashAlgorithm = null;
    private static final String[] STRINGS;

    // Builds the class's string table from two packed, XOR-encoded blocks.
    static {
	// The first call fills the array from index 0 and returns the next free index, so the second
	// block is appended after it.
	String[] strings = new String[70];
	int count = 0;
	count = unpackStrings("", 11, 50, strings, count);
	unpackStrings("", 18, 34, strings, count);
	STRINGS = strings;
    }

    /**
     * Splits packed into segments and XORs each character with key ^ mask[j % 7], where j is its
     * index within the segment. The first segment's length is firstLength, and every later segment
     * is preceded by one character holding its length. Each result is interned into out[count++],
     * and the method returns the updated count.
     */
    private static int unpackStrings(String packed, int firstLength, int key, String[] out, int count) {
	int[] mask = { 40, 2, 37, 83, 39, 102, 41 };
	int length = packed.length();
	int segmentLength = firstLength;
	// Starting at -1 lets the increment at the top of the loop land on index 0 for the first
	// segment. On later passes it steps over the length character.
	int pos = -1;
	while (true) {
	    pos++;
	    char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
	    int j = 0;
	    do {
		// The mask repeats every seven characters, so for example j = 8 uses mask[1] = 2.
		chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
		j++;
	    } while (j < chars.length);
	    out[count++] = new String(chars).intern();
	    // pos now points at the next length character, or at the end of the string, which ends the
	    // loop.
	    pos += segmentLength;
	    if (pos >= length)
		return count;
	    // each following segment is prefixed by its length
	    segmentLength = packed.charAt(pos);
	}
    }

    public Crypto() throws KLMException {
	this.hashAlgorithm = STRINGS[53];
	this.debug.entry(STRINGS[54], className, STRINGS[67]);

	String fipsMode = null;
	Config config = Config.getInstance();
	try {
	    // A KLMException from either config read is only logged. fipsMode then stays null and the
	    // default provider is chosen.
	    fipsMode = (String) config.get(STRINGS[59]);
	    debug.trace(STRINGS[54], className, STRINGS[51], STRINGS[0] + fipsMode);

	    hashAlgorithm = (String) config.get(STRINGS[23]);

	    // A missing or empty hash setting falls back to the built-in default.
	    if (hashAlgorithm == null || hashAlgorithm.isEmpty())
		hashAlgorithm = STRINGS[53];
	} catch (KLMException e) {
	    debug.trace(STRINGS[54], className, STRINGS[21], e);
	}

	try {
	    // The mode value is compared case-insensitively. A null value or any other value selects
	    // the default provider branch.
	    if (fipsMode != null && fipsMode.compareToIgnoreCase(STRINGS[62]) == 0) {
		providerName = TKLMUtil.getConfiguredJCEFipsProvider();
		// In this branch the FIPS provider is only looked up, while the default branch registers
		// its provider through addProvider.
		TKLMUtil.getProvider(providerName);
		this.debug.trace(STRINGS[54], this.className, STRINGS[21], STRINGS[24] + this.providerName);
	    } else {
		providerName = TKLMUtil.getConfiguredJCEProvider();
		TKLMUtil.addProvider(providerName);
		debug.trace(STRINGS[54], className, STRINGS[21], STRINGS[24] + providerName);
	    }
	} catch (RuntimeException e) {
	    throw e;
	}

	debug.exit(STRINGS[54], className, STRINGS[21]);
    }

    public Crypto(String hashAlgorithm, Properties properties) throws KLMException {
	this.hashAlgorithm = STRINGS[53];
	this.debug.entry(STRINGS[54], className, STRINGS[6]);

	Config.getInstance();
	String fipsMode = null;
	try {
	    // A null properties object fails here. The exception is logged and swallowed, so the
	    // default provider is used.
	    fipsMode = properties.getProperty(STRINGS[59]);
	} catch (Exception e) {
	    debug.trace(STRINGS[54], className, STRINGS[69], e);
	}

	try {
	    if (fipsMode != null && fipsMode.compareToIgnoreCase(STRINGS[62]) == 0) {
		this.providerName = TKLMUtil.getConfiguredJCEFipsProvider();
		TKLMUtil.getProvider(providerName);
		this.debug.trace(STRINGS[54], this.className, STRINGS[21], STRINGS[24] + this.providerName);
	    } else {
		providerName = TKLMUtil.getConfiguredJCEProvider();
		TKLMUtil.addProvider(providerName);
		debug.trace(STRINGS[54], className, STRINGS[6], STRINGS[24] + providerName);
	    }
	} catch (Exception e) {
	    throw e;
	}

	debug.exit(STRINGS[54], className, STRINGS[6]);
    }

    public Crypto(KLMKeyStore keystore, Properties properties) throws KLMException {
	this.hashAlgorithm = STRINGS[48];
	this.debug.entry(STRINGS[8], className, STRINGS[11]);

	String fipsMode = null;
	try {
	    // This constructor reads the mode and provider from different table entries than the other
	    // two constructors.
	    fipsMode = properties.getProperty(STRINGS[44]);

	    debug.trace(STRINGS[54], className, STRINGS[69], STRINGS[14] + fipsMode);
	} catch (Exception e) {
	    debug.trace(STRINGS[54], className, STRINGS[69], e);
	}

	try {
	    if (fipsMode != null && fipsMode.compareToIgnoreCase(STRINGS[28]) == 0) {
		providerName = TKLMUtil.getConfiguredJCEFipsProvider();
		TKLMUtil.getProvider(providerName);
		debug.trace(STRINGS[54], className, STRINGS[69], STRINGS[41] + providerName);
	    } else {
		providerName = TKLMUtil.getConfiguredJCEProvider();
		TKLMUtil.addProvider(providerName);
		debug.trace(STRINGS[54], className, STRINGS[69], STRINGS[24] + providerName);
	    }
	} catch (Exception e) {
	    throw e;
	}
	debug.exit(STRINGS[54], className, STRINGS[69]);
    }

    public String getProviderName() {
	return providerName;
    }

    public byte[] calculateHashValue(Key key) {
	this.debug.entry(STRINGS[54], this.className, STRINGS[33]);
	MessageDigest md = null;
	try {
	    // Any failure, such as an unknown algorithm or provider, is logged and turned into a null
	    // return rather than an exception.
	    md = MessageDigest.getInstance(this.hashAlgorithm, this.providerName);
	    byte[] phyKey = key.getEncoded();
	    this.debug.exit(STRINGS[54], this.className, STRINGS[33]);
	    return md.digest(phyKey);
	} catch (Exception e) {
	    this.debug.trace(STRINGS[54], this.className, STRINGS[33], e);
	    this.debug.exit(STRINGS[54], this.className, STRINGS[33]);
	    return null;
	}
    }

    public SecretKey[] generateSecretKeys(String keyAlgorithm, int keySize, int num) throws KLMException {
	this.debug.trace(STRINGS[54], this.className, STRINGS[68], STRINGS[60] + keyAlgorithm + STRINGS[32] + keySize + STRINGS[27] + num);

	// A negative num fails while creating this array, before the try, so that exception is not
	// wrapped in KLMException.
	SecretKey[] result = new SecretKey[num];
	KeyGenerator keyGen = null;
	try {
	    keyGen = KeyGenerator.getInstance(keyAlgorithm, this.providerName);
	    // This if has no braces. The first else below pairs with the inner provider test, and the
	    // else-if chain pairs with this test. That chain therefore runs only when keySize is -1
	    // and then picks a fixed size by algorithm name.
	    if (keySize != -1)

		if ((this.providerName.compareToIgnoreCase(STRINGS[34]) == 0) && (checkCCAFlag())) {
		    this.debug.trace(STRINGS[54], this.className, STRINGS[29], STRINGS[18]);
		    Class parameterSpecClass = Class.forName(STRINGS[20]);
		    Object[] args = new Object[2];
		    args[0] = new Integer(keySize);
		    args[1] = new Byte((byte) 0);
		    AlgorithmParameterSpec parameterSpec = (AlgorithmParameterSpec) parameterSpecClass.getConstructor(new Class[] { Integer.TYPE, Byte.TYPE }).newInstance(args);

		    keyGen.init(parameterSpec, null);
		} else {
		    keyGen.init(keySize);
		}
	    else if (STRINGS[10].equalsIgnoreCase(keyAlgorithm)) {
		if ((this.providerName.compareToIgnoreCase(STRINGS[35]) == 0) && (checkCCAFlag())) {
		    this.debug.trace(STRINGS[54], this.className, STRINGS[30], STRINGS[12]);
		    Class parameterSpecClass = Class.forName(STRINGS[45]);
		    Object[] args = new Object[2];
		    args[0] = new Integer(56);
		    args[1] = new Byte((byte) 0);
		    AlgorithmParameterSpec parameterSpec = (AlgorithmParameterSpec) parameterSpecClass.getConstructor(new Class[] { Integer.TYPE, Byte.TYPE }).newInstance(args);

		    keyGen.init(parameterSpec, null);
		} else {
		    keyGen.init(56);
		}
	    } else if (STRINGS[39].equalsIgnoreCase(keyAlgorithm)) {
		if ((this.providerName.compareToIgnoreCase(STRINGS[35]) == 0) && (checkCCAFlag())) {
		    this.debug.trace(STRINGS[54], this.className, STRINGS[30], STRINGS[49]);
		    Class parameterSpecClass = Class.forName(STRINGS[45]);
		    Object[] args = new Object[2];
		    args[0] = new Integer(168);
		    args[1] = new Byte((byte) 0);
		    AlgorithmParameterSpec parameterSpec = (AlgorithmParameterSpec) parameterSpecClass.getConstructor(new Class[] { Integer.TYPE, Byte.TYPE }).newInstance(args);

		    keyGen.init(parameterSpec, null);
		} else {
		    keyGen.init(168);
		}
	    } else {
		// With keySize -1 and an algorithm matching neither name, no key is generated. Like every
		// other failure here, this ends as a KLMException that wraps the cause.
		throw new Exception(STRINGS[52]);
	    }
	    // All num keys come from one initialised generator. With num 0, an empty array is returned
	    // after initialisation.
	    for (int i = 0; i < num; i++)
		result[i] = keyGen.generateKey();
	} catch (Exception e) {
	    this.debug.trace(STRINGS[54], this.className, STRINGS[7], e);
	    throw new KLMException(STRINGS[58], e);
	}
	return result;
    }

    public byte[] encryptKey(PublicKey asymKey, SecretKey dataKey) throws KLMException {
	this.debug.entry(STRINGS[54], this.className, STRINGS[46]);
	byte[] result = { 0 };
	Cipher cipher = null;
	// The public key's algorithm name is used directly as the cipher transformation, for example
	// RSA.
	String algorithm = asymKey.getAlgorithm();
	try {
	    if (this.providerName == null)
		cipher = Cipher.getInstance(algorithm);
	    else {
		cipher = Cipher.getInstance(algorithm, this.providerName);
	    }
	    cipher.init(Cipher.WRAP_MODE, asymKey);
	    result = cipher.wrap(dataKey);
	} catch (Exception e) {
	    this.debug.trace(STRINGS[54], this.className, STRINGS[1], e);
	    // The original exception is only logged and is not attached as the cause.
	    throw new KLMException(STRINGS[57]);
	}
	this.debug.exit(STRINGS[54], this.className, STRINGS[1]);
	return result;
    }

    public boolean verifyKeyPair(PrivateKey privateKey, PublicKey publicKey) throws KLMException {
	this.debug.entry(STRINGS[54], this.className, STRINGS[9]);
	// Sign and verify use the same bytes, so the platform default charset used by getBytes cannot
	// make the check fail.
	byte[] testBytes = STRINGS[47].getBytes();
	boolean verified = false;
	Signature rsaSignature = null;
	try {
	    // For EC keys this gives SHA256withECDSA. Otherwise the key algorithm is appended, so an
	    // RSA key gives SHA256withRSA and a DSA key gives SHA256withDSA.
	    String sigAlgorithm = publicKey.getAlgorithm().equalsIgnoreCase("EC") ? "SHA256withECDSA" : "SHA256with" + publicKey.getAlgorithm();
	    if (this.providerName == null)
		rsaSignature = Signature.getInstance(sigAlgorithm);
	    else {
		rsaSignature = Signature.getInstance(sigAlgorithm, this.providerName);
	    }
	    rsaSignature.initSign(privateKey);
	    rsaSignature.update(testBytes);
	    byte[] sig = rsaSignature.sign();

	    rsaSignature.initVerify(publicKey);
	    rsaSignature.update(testBytes);
	    // A signature that does not verify returns false. Only an exception during signing or
	    // verifying raises KLMException.
	    if (rsaSignature.verify(sig)) {
		verified = true;
		this.debug.trace(STRINGS[54], this.className, STRINGS[66], STRINGS[16]);
	    }
	} catch (Exception e) {
	    this.debug.trace(STRINGS[54], this.className, STRINGS[25], e);
	    throw new KLMException(STRINGS[50]);
	}

	this.debug.exit(STRINGS[54], this.className, STRINGS[25]);
	return verified;
    }

    public SecretKey decryptSecretKey(byte[] encodedEncryptedDataKey, String dataAlgorithm, PrivateKey asymKey) throws KLMException {
	this.debug.entry(STRINGS[54], this.className, STRINGS[26]);
	Cipher cipher = null;
	String algorithm = asymKey.getAlgorithm();
	SecretKey key = null;
	try {
	    if (this.providerName == null)
		cipher = Cipher.getInstance(algorithm);
	    else {
		cipher = Cipher.getInstance(algorithm, this.providerName);
	    }
	    cipher.init(Cipher.UNWRAP_MODE, asymKey);
	    // dataAlgorithm names the algorithm of the recovered key. The unwrap mode mirrors the
	    // WRAP_MODE used by encryptKey.
	    key = (SecretKey) cipher.unwrap(encodedEncryptedDataKey, dataAlgorithm, Cipher.SECRET_KEY);
	} catch (Exception e) {
	    this.debug.trace(STRINGS[54], this.className, STRINGS[64], e);
	    throw new KLMException(STRINGS[19]);
	}
	this.debug.exit(STRINGS[54], this.className, STRINGS[64]);
	return key;
    }

    protected KeyPair generateIBMJCECCAKeyPair(int keySize) throws KLMException {
	try {
	    this.debug.entry(STRINGS[54], this.className, STRINGS[3] + keySize + "");
	    this.debug.trace(STRINGS[54], this.className, STRINGS[15], STRINGS[61]);

	    // Unlike the other methods, this one ignores providerName and names its provider from the
	    // string table.
	    KeyPairGenerator keyGen = KeyPairGenerator.getInstance(STRINGS[65], STRINGS[35]);
	    this.debug.trace(STRINGS[54], this.className, STRINGS[13], STRINGS[36]);
	    Class parameterSpecClass = Class.forName(STRINGS[55]);
	    Object[] args = new Object[3];
	    args[0] = new Integer(keySize);
	    args[1] = new Byte((byte) 0);
	    args[2] = new Byte((byte) 4);
	    // The spec is built reflectively through an (int, byte, byte) constructor with keySize, 0
	    // and 4.
	    AlgorithmParameterSpec parameterSpec = (AlgorithmParameterSpec) parameterSpecClass.getConstructor(new Class[] { Integer.TYPE, Byte.TYPE, Byte.TYPE }).newInstance(args);
	    keyGen.initialize(parameterSpec);
	    KeyPair kp = keyGen.generateKeyPair();
	    this.debug.exit(STRINGS[54], this.className, STRINGS[13], kp);
	    return kp;
	} catch (Exception e) {
	    throw new KLMException(STRINGS[40], e);
	}
    }

    protected KeyPair generateIBMJCEECDSAKeyPair(int keySize) throws KLMException {
	String methodName = STRINGS[17];
	try {
	    this.debug.entry(STRINGS[54], this.className, methodName + keySize);
	    // The default provider is registered first because getInstance with a provider name fails
	    // if that provider is not installed.
	    TKLMUtil.addProvider(TKLMUtil.DEFAULT_KEY_PAIR_GENERATOR_PROVIDER);
	    KeyPairGenerator generator = KeyPairGenerator.getInstance(STRINGS[37], TKLMUtil.DEFAULT_KEY_PAIR_GENERATOR_PROVIDER);
	    this.debug.trace(STRINGS[54], this.className, methodName, STRINGS[42]);
	    // keySize is passed directly to the generator as the key size in bits.
	    generator.initialize(keySize);
	    KeyPair kp = generator.generateKeyPair();
	    this.debug.exit(STRINGS[54], this.className, methodName, kp);
	    return kp;
	} catch (Exception e) {
	    throw new KLMException(STRINGS[56], e);
	}
    }

    protected boolean checkCCAFlag() throws KLMException {
	String mn = STRINGS[22];
	this.debug.entry(STRINGS[54], this.className, STRINGS[2]);

	String filePath = null;
	try {
	    filePath = TKLMUtil.getConfigLocation();
	} catch (Exception e1) {
	    throw new KLMException(e1.getMessage(), e1);
	}
	// The config file is re-read from disk on every call through a separately named Config
	// instance, not the shared default one.
	filePath = filePath + TKLMUtil.CONFIG_FILE;

	Config config = Config.getInstance(STRINGS[4]);
	this.debug.trace(STRINGS[54], this.className, mn, STRINGS[63] + filePath);
	config.init(filePath);
	Object ibmJCECCAFlag = config.get(STRINGS[31]);
	// A missing entry means false. Only a case-insensitive match with the expected table string
	// returns true.
	if (ibmJCECCAFlag == null) {
	    this.debug.exit(STRINGS[54], this.className, mn, false);
	    return false;
	}
	String flag = ibmJCECCAFlag.toString();

	if (flag.equalsIgnoreCase(STRINGS[5])) {
	    this.debug.exit(STRINGS[54], this.className, mn, true);
	    return true;
	}
	this.debug.exit(STRINGS[54], this.className, mn, false);
	return false;
    }

    public byte[] calculateHashValue(byte[] phyKey, String hashAlgorithm) {
	this.debug.entry(STRINGS[54], this.className, STRINGS[38]);
	MessageDigest md = null;
	try {
	    // Uses the algorithm passed in, not the instance's hashAlgorithm. As in the Key overload,
	    // any failure returns null.
	    md = MessageDigest.getInstance(hashAlgorithm, this.providerName);
	    this.debug.exit(STRINGS[54], this.className, STRINGS[43]);
	    return md.digest(phyKey);
	} catch (Exception e) {
	    this.debug.trace(STRINGS[54], this.className, STRINGS[33], e);
	    this.debug.exit(STRINGS[54], this.className, STRINGS[33]);
	    return null;
	}
    }

    public static int keySize(Key key) {
	int size = 0;
	if (key instanceof RSAKey) {
	    RSAKey rsaKey = (RSAKey) key;
	    // A 2048-bit RSA modulus, for example, gives 2048.
	    size = rsaKey.getModulus().bitLength();
	} else if (key instanceof DSAPublicKey) {
	    DSAPublicKey dsaKey = (DSAPublicKey) key;
	    size = dsaKey.getY().bitLength();
	} else if (key instanceof DSAKey) {
	    size = ((DSAKey) key).getParams().getP().bitLength();
	} else if (key instanceof ECPublicKey) {
	    ECPublicKey ecKey = (ECPublicKey) key;
	    // For EC public keys the size is the curve's field size in bits. A key of any other type
	    // leaves size at 0.
	    size = ecKey.getParams().getCurve().getField().getFieldSize();
	}
	return size;
    }
}
