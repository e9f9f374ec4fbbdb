package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.KeyServerManager;
import com.ibm.tklm.keyserver.ekm.header.CryptoEngine;
import com.ibm.tklm.keyserver.ekm.header.EkmException;
import com.ibm.tklm.keyserver.ekm.logic.CryptoProvider;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * This class provides the implementation for the KMS Crypto Provider.
 */
public class EkmSpikeProvider implements CryptoEngine {

	private CryptoProvider logic;
	private KeyServerManager context;
	private Config config;
    private KMSDebug debug = KMSDebug.getInstance();
    private static String logSource;

    String serverUrl;
    private CertificateTrustChecker validator;

    private static final String logPrefix;
    private static final String serviceName;

	private static final String keyStoreName;
    private static final String[] stringTable;


	/**
	 * Creates the engine on top of the given crypto provider and key server context.
	 */
	public EkmSpikeProvider(CryptoProvider logic, KeyServerManager context) throws KLMException {
		this.logic = logic;
		this.context = context;
        this.config = context.getConfig();

        validator = new CertificateTrustChecker(context);
	}
    /* (non-Javadoc)
     * @see com.ibm.tklm.keyserver.ekm.header.CryptoEngine#getPollIntervalSeconds()
     */
    @Override
    public int getPollIntervalSeconds() {
        try {
            String minutes = (String) config.get(stringTable[5]);

            if (minutes == null) {
                return 300;
            }

            return (new Integer(minutes)).intValue() * 60;
        } catch (Exception e) {
            return 300;
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.tklm.keyserver.ekm.header.CryptoEngine#getTimeoutSeconds()
     */
    @Override
    public int getTimeoutSeconds() {
        try {
            String minutes = (String) config.get(stringTable[2]);

            if (minutes == null) {
                return 300;
            }

            return (new Integer(minutes)).intValue() * 60;
        } catch (Exception e) {
            return 300;
        }
    }

    /**
     * Validates a single certificate: 0 if trusted, 3 if not trusted,
     * 1 if the validation fails with an error.
     */
    public int checkCertificate(Certificate certificate) {
        try {
            if (!validator.verifyCertificate((X509Certificate) certificate)) {
                return 3;
            }

            return 0;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (KLMException e) {
            return 1;
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.tklm.keyserver.ekm.header.CryptoEngine#checkCertificateChain(java.security.cert.Certificate[])
     */
    @Override
    public int checkCertificateChain(Certificate[] certificateChain) {
        try {
            if (!validator.verifyCertificates((X509Certificate[]) certificateChain)) {
                return 3;
            }

            return 0;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (KLMException e) {
            return 1;
        }
    }

    /**
     * Sets the server we are configured for and gets its certificates.
     * @return the list of certificates available for key wrapping
     */
    @Override
    public Certificate[] fetchCertificates(byte[][] serverCert) throws Exception {
        // fetch the trusted server from configuration
        try {
            serverUrl = (String) config.get(stringTable[12]);
            if (serverUrl == null) {
                throw new KLMException(stringTable[6]);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }

        return logic.getCertificatesByAlias(serverUrl);
    }

    /**
     * Builds the certificate list from the public keys of the trusted certificates.
     * @return the certificate list
     */
    @Override
    public ArrayList buildCertificateList() throws Exception {
        byte[][] certBytes;

        certBytes = validator.getPublicKeys();

        return logic.digestAll(certBytes);
    }

    /**
     * Wraps a key through the crypto provider.
     *
     * @return the wrapped key as byte array
     */
    @Override
    public byte[] wrapKey(String publicKey, byte[] key, byte[] bDigest,
            byte[] bWrappedKey, byte[] bParams) throws Exception {

      debug.entry(stringTable[4], logSource, stringTable[11]);

      String publicKeyMac = publicKey;

      if (publicKey.indexOf("") != -1) {
          publicKeyMac = publicKey.substring(0, publicKey.indexOf(""));
      }

      debug.trace(stringTable[4], logSource, stringTable[0],
              stringTable[13] + publicKey +
              stringTable[16] + publicKeyMac);

        return logic.encrypt(publicKey, key, publicKeyMac, bDigest, bWrappedKey, bParams);
  }

    /**
     * Unwraps a key through the crypto provider.
     *
     * @return unwrapped key as a byte array
     */
    @Override
    public byte[] unwrapKey(String publicKey, byte[] key, byte[] bDigest,
            byte[] bWrappedKey, byte[] bParams) throws Exception {

      debug.entry(stringTable[9], logSource, stringTable[8]);

      String publicKeyMac = publicKey;

      if (publicKey.indexOf("") != -1) {
          publicKeyMac = publicKey.substring(0, publicKey.indexOf(""));
      }

      debug.trace(stringTable[4], logSource, stringTable[23],
              stringTable[22] + publicKey +
              stringTable[7] + publicKeyMac);

      return logic.decrypt(publicKey, key, publicKeyMac, bDigest, bWrappedKey, bParams);
    }

    /**
     * Computes the mac over the given data through the crypto provider.
     */
    @Override
    public byte[] encryptData(String publicKey, byte[] dataToEncrypt,
            byte[] bMac, int arg3, int arg4) throws Exception {

      return logic.computeMac(publicKey, dataToEncrypt, bMac, arg3, arg4);
    }

    /**
     * Signs the hash through the crypto provider for the configured server.
     */
    @Override
    public byte[] exportKey(String alias, byte[] hash, Certificate certChain)
            throws Exception {

        try {
            if (serverUrl == null) {
                throw new Exception(stringTable[10]);
            }
        } catch (Exception e) {
            throw wrapException(e);
        }

        debug.trace(stringTable[4], logSource, stringTable[3], stringTable[13] + alias);

        return logic.sign(serverUrl, alias, hash, certChain, context.getPasswordChars());
    }

    /**
     * This method verifies a signature for the bytes over which we computed the mac (for integrity check).
     *
     * @return true if the signature is ok, otherwise false
     */
    @Override
    public boolean verifySignature(String alias, byte[] hash, byte[] pk, PublicKey key) throws Exception  {

      return logic.verifySignature(key, alias, pk, hash);
    }

    /**
     * This method creates a secret key.
     *
     * @return a SecretKey
     */
    @Override
    public SecretKey createSecretKey(byte[] key, String algorithm) throws Exception  {

      debug.entry(stringTable[4], logSource, stringTable[1] + algorithm);

      return new SecretKeySpec(key,algorithm);
    }

    /**
     * Determines whether the certificate matches the expected issuer distinguished name.
     *
     * @param type type of distinguished name, 9 - X.500 distinguished name
     * @param bIssuer the expected value of the relevant issuer distinguished name
     * @param certificate the certificate to test
     *
     * @return true for a match, false for no match
     */
    @Override
    public boolean matchesIssuer(byte type, byte[] bIssuer, Certificate certificate) throws Exception {

      debug.entry(stringTable[4], logSource, stringTable[15]);

      if (type == 9) {

          X500Principal issuer = ((X509Certificate)certificate).getIssuerX500Principal();

          X500Principal expectedIssuer = null;

          try {
              expectedIssuer = new X500Principal(bIssuer);
          } catch(IllegalArgumentException e) {
              debug.trace(stringTable[4], logSource, stringTable[19], e);
              throw new EkmException(stringTable[17], (byte) 116, 99);
          }

          try {
              return (issuer.equals(expectedIssuer));
          } catch (IllegalArgumentException e) {
              throw wrapException(e);
          }
      }

      // If we don't know how to check it, return true for a match
      return true;
    }

    private static Exception wrapException(Exception e) {
        return e;
    }

    static {
        // Decodes the string table from two encoded parts; after each chunk
        // the next char gives the length of the following chunk.
        String[] table = new String[24];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 7;
        int key = 70;
        boolean secondPart = false;
        int pos = -1;

        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 111;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 37;
                        break;
                    case 5:
                        mask = 51;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            table[count++] = new String(chars).intern();

            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }

            if (secondPart) {
                break;
            }

            secondPart = true;
            data = "";
            dataLength = data.length();
            chunkLength = 10;
            key = 22;
            pos = -1;
        }

        stringTable = table;
        logPrefix = stringTable[14];
        serviceName = stringTable[18];
        keyStoreName = stringTable[20];
        logSource = stringTable[21];
    }
}
