/*
 * Routes the server's cryptographic work (hashing, key generation, RSA key wrapping and
 * unwrapping, public and secret key conversion, signature checks, HMAC, symmetric encryption with
 * an IV, PKCS#11 key cleanup, and certificate and key lookup for signing) through one JCA/JCE
 * provider. The constructor reads the configuration, fixes providerName and useParamSpec, and can
 * register the FIPS provider before any operation runs. Most operations branch on customProvider:
 * when set, they use the Provider object and lock on it; otherwise they look the provider up by
 * providerName. Failures are logged through logger.exit and rethrown, mostly as KLMException. Log
 * tags, configuration keys and algorithm names come from the STRINGS table built when the class
 * loads.
 */
package com.ibm.tklm.keyserver.ekm.logic;

import com.ibm.crypto.fips.provider.IBMJCEFIPS;
import com.ibm.crypto.pkcs11impl.provider.PKCS11Key;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.common.vobjects.kmip.attributes.ObjectType.ObjectTypes;
import com.ibm.tklm.keyserver.ekm.EkmManager;
import com.ibm.tklm.server.api.spi.impl.APIUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * This class acts as a service layer to the cryptographic provider configured in the system. 
 */

@SuppressWarnings({ "restriction", "unchecked" })
public class CryptoUtil {
    // Shared debug logger; each method logs with STRINGS[2] and className as its first two
    // arguments, followed by a per-call-site tag.
    private KMSDebug logger = KMSDebug.getInstance();
    // Set in the static block from the same two-step decoding as the table, and passed as the
    // class tag on every log call.
    private static String className;
    // Provider name that the non-custom branches pass to getInstance. generateKey, unwrapKey and
    // destroyKey also compare it, ignoring case, against table entries to pick provider-specific
    // behaviour.
    String providerName = null;
    // Used only when customProvider is true, and then also serves as the lock object, so it must
    // be non-null whenever customProvider is set.
    Provider provider = null;
    // Chooses between the Provider-object branch (true) and the lookup-by-name branch (false) in
    // digest, generateKey, wrapKeys, unwrapKey, parsePublicKey, toSecretKey and verifySignature.
    boolean customProvider = false;
    // Set by the constructor. When providerName matches one of two table entries, it makes
    // generateKey and unwrapKey build a parameter spec through reflection.
    private boolean useParamSpec = false;
    // Reported by isInitialized.
    private boolean initialized = false;
    // masked string table, decoded once at class load
    private static final String[] STRINGS;

    static {
        // Holds 67 entries; each index has a fixed role, such as a log tag, a config key or an
        // algorithm name, and the methods below refer to entries only by index.
        String[] strings = new String[67];
        for (int i = 0; i < strings.length; i++) {
            // Each entry goes through unmask first and then decode; decode works on the char array
            // that unmask returns, so the two steps cannot be swapped.
            strings[i] = decode(unmask(""));
        }
        STRINGS = strings;
        className = decode(unmask(""));
    }

    // Selects the provider and the parameter-spec mode from the EkmManager configuration. It must
    // run before any other method, because they all read providerName and useParamSpec.
    public CryptoUtil(EkmManager ekmServer) throws KLMException {
    	logger.entry(STRINGS[2], className, STRINGS[43]);

        // get the configured crypto provider
    	String configProvider = (String) ekmServer.getConfig().get(STRINGS[42]);

        // if the FIPS crypto provider is configured add it to the list of providers used by the application
        if (configProvider != null && configProvider.compareToIgnoreCase(STRINGS[41]) == 0) {
            // The provider name and the registration of the FIPS provider go together, so that
            // later lookups by providerName can find a registered provider.
            providerName = STRINGS[40];
            // Security.addProvider places the provider at the end of the list and returns -1
            // without adding it again if one with that name is already installed, so building
            // several instances does not create duplicates.
            Security.addProvider(new IBMJCEFIPS());
        } else
        	// otherwise use the default application provider
        	providerName = STRINGS[39];

        // check if custom param spec is configured, if it is set the useParamSpec flag
    	String useParamSpecFromConfig = (String)ekmServer.getConfig().get(STRINGS[38]);
    	// A missing configuration value is replaced by a default table entry, so the
    	// case-insensitive comparison below never runs on null.
    	if (useParamSpecFromConfig == null)
    		useParamSpecFromConfig = STRINGS[37];
        // Only a case-insensitive match with STRINGS[36] turns the flag on; any other configured
        // value turns it off.
        if (useParamSpecFromConfig.compareToIgnoreCase(STRINGS[36]) == 0) {
        	logger.trace(STRINGS[2], className, STRINGS[43], STRINGS[35]);
            useParamSpec = true;
        } else {
        	logger.trace(STRINGS[2], className, STRINGS[43], STRINGS[34]);
            useParamSpec = false;
        }
    	logger.exit(STRINGS[2], className, STRINGS[43]);
    }

    // Hashes len bytes of input starting at offset; for example, offset 2 and len 4 on a 10-byte
    // array hashes bytes 2 to 5. If the chosen provider cannot supply alg, it falls back to the
    // default provider search, and it fails only when that search fails too.
    public byte[] digest(String alg, byte[] input, int offset, int len)
            throws KLMException {
        if (customProvider) {
            // Holding the lock on the shared Provider object means that only one operation at a
            // time runs through it.
            synchronized (provider) {
                MessageDigest digest;
				try {
					digest = MessageDigest.getInstance(alg, provider);
				} catch (NoSuchAlgorithmException e1) {
					try {
						digest = MessageDigest.getInstance(alg);
					} catch (NoSuchAlgorithmException e) {
						// The second failure is logged, but the exception thrown wraps the first
						// one (e1), the failure from the preferred provider.
						logger.exit(STRINGS[2], className, STRINGS[9], STRINGS[3] + e);
						throw new KLMException(e1);
					}
				}
                digest.update(input, offset, len);
                return digest.digest();
            }
        } else {
        	MessageDigest digest;
        	try {
        		digest = MessageDigest.getInstance(alg, providerName);
			} catch (Exception e1) {
				logger.trace(STRINGS[2], className, STRINGS[9], STRINGS[10] + e1);
                try {
					digest = MessageDigest.getInstance(alg);
				} catch (NoSuchAlgorithmException e) {
					logger.exit(STRINGS[2], className, STRINGS[9], STRINGS[3] + e);
					throw new KLMException(e1);
				}
			}
            digest.update(input, offset, len);
            return digest.digest();
        }
    }

    // Creates a fresh SecretKey. For the STRINGS[33] algorithm it forces a 256-bit size; in the
    // non-custom branch, with useParamSpec on, it may initialise from a reflectively built
    // parameter spec. Lookup failures are reported as NoSuchAlgorithmException, and parameter
    // failures as KLMException.
    SecretKey generateKey(String algorithm)
            throws KLMException, NoSuchAlgorithmException {
        if (customProvider) {
            synchronized (provider) {
                KeyGenerator keyGen;
				try {
					keyGen = KeyGenerator.getInstance(algorithm, provider);
				} catch (NoSuchAlgorithmException e) {
					logger.exit(STRINGS[2], className, STRINGS[25], STRINGS[3] + e);
					throw new NoSuchAlgorithmException(e.getMessage());
				}
				catch (Error e) {
					// Flattens the Error's stack trace into newline-separated frames, so that the
					// NoSuchAlgorithmException carries it as text. For three frames f0, f1 and f2,
					// the result is "f0\nf1\nf2\n".
					String errorString = null;
					StackTraceElement[] stackElements = e.getStackTrace();
					for (int i = 0; i < stackElements.length; i++) {
						if (errorString == null)
							errorString = stackElements[i].toString() + "\n";
						else
							errorString += (stackElements[i].toString() + "\n");
					}
					logger.trace(STRINGS[2], className, STRINGS[30], STRINGS[13] + errorString);
					logger.exit(STRINGS[2], className, STRINGS[30], STRINGS[3] + e);
					throw new NoSuchAlgorithmException(errorString + "\n" + e.getMessage());
				}

                // getAlgorithm returns the name exactly as passed to getInstance, so this check is
                // case-sensitive to the caller's spelling. When it does not match, the provider's
                // default key size is used.
                if (keyGen.getAlgorithm().equals(STRINGS[33])) {
                    keyGen.init(256);
                }
                return keyGen.generateKey();
            }
        } else {

            KeyGenerator keyGen;

        	try {
				keyGen =  KeyGenerator.getInstance(algorithm, providerName);
			} catch (Exception e) {
				logger.exit(STRINGS[2], className, STRINGS[16], STRINGS[3] + e);
				throw new NoSuchAlgorithmException(e.getMessage());
			}
        	catch (Error e) {
        		String errorString = null;
    			StackTraceElement[] stackElements = e.getStackTrace();
    			for (int i = 0; i < stackElements.length; i++) {
    				if(errorString == null)
    					errorString = stackElements[i].toString() + "\n";
    				else
    					errorString += (stackElements[i].toString() + "\n");
				}
    			logger.trace(STRINGS[2], className, STRINGS[18], STRINGS[13] + errorString);
            	logger.exit(STRINGS[2], className, STRINGS[18], STRINGS[3] + e.getMessage());
    			throw new NoSuchAlgorithmException(errorString + "\n" + e.getMessage());
    		}

			AlgorithmParameterSpec pSpec = null;
			// A spec is built only when providerName matches STRINGS[20] or STRINGS[22] ignoring
			// case and useParamSpec is true; in every other case pSpec stays null and the plain
			// init path below is used.
			if ((providerName.equalsIgnoreCase(STRINGS[20])
					|| providerName.equalsIgnoreCase(STRINGS[22])) && useParamSpec) {
				
				if (keyGen.getAlgorithm().equals(STRINGS[33])) {
					logger.trace(STRINGS[2], className, STRINGS[24], STRINGS[27] + providerName);
					try {
						// The spec class is loaded by name at run time, so this class does not
						// need it at compile time. Any reflection failure is turned into a
						// KLMException.
						Class<?> pParamsClass = Class.forName(STRINGS[29]);
						Object[] tmp = new Object[1];
						tmp[0] = new Integer(256);
						// For the STRINGS[33] algorithm, the int constructor of the spec class is
						// called with 256, matching the fixed key size used elsewhere.
						pSpec = (AlgorithmParameterSpec) pParamsClass.getConstructor(Integer.TYPE).newInstance(tmp);
					} catch (Exception e) {
						logger.exit(STRINGS[2], className, STRINGS[31], STRINGS[3] + e);
						throw new KLMException(e);
					}
				} else {
					logger.trace(STRINGS[2], className, STRINGS[32], STRINGS[15] + providerName);
					try {
						Class<?> pParamsClass = Class.forName(STRINGS[29]);
						Object[] tmp = new Object[0];
						// For other algorithms, the no-argument constructor of the same class is
						// used.
						pSpec = (AlgorithmParameterSpec) pParamsClass.getConstructor().newInstance(tmp);
					} catch (Exception e) {
						logger.exit(STRINGS[2], className, STRINGS[17], STRINGS[3] + e);
						throw new KLMException(e);
					}
				}
			}

			if (pSpec != null) {
				try {
					keyGen.init(pSpec, null);
				} catch (InvalidAlgorithmParameterException e) {
					logger.exit(STRINGS[2], className, STRINGS[19], STRINGS[3] + e);
					throw new KLMException(e);
				}
			} else {
				// Without a spec, the STRINGS[33] algorithm still gets a 256-bit size; other
				// algorithms keep the provider's default initialisation.
				if (keyGen.getAlgorithm().equals(STRINGS[33])) {
					logger.trace(STRINGS[2], className, STRINGS[21], STRINGS[23] + providerName);
					keyGen.init(256);
				} else
					logger.trace(STRINGS[2], className, STRINGS[26], STRINGS[28] + providerName);
			}
            return keyGen.generateKey();
        }
    }

    // Wraps the same secret key under each public key. One Cipher is re-initialised for each key,
    // and wrapArray[i] corresponds to pub[i]. An empty pub array yields an empty result, and the
    // first failing key aborts the whole call, discarding earlier results.
    public byte[][] wrapKeys(PublicKey[] pub, SecretKey s) throws KLMException {
        byte[][] wrapArray = new byte[pub.length][];
        if (customProvider) {
            synchronized (provider) {
                Cipher wrap;
				try {
					// STRINGS[6] is the same entry that parsePublicKey passes to KeyFactory, so
					// the wrapping cipher and the parsed keys share one algorithm name.
					wrap = Cipher.getInstance(STRINGS[6], provider);
				} catch (Exception e) {
					logger.exit(STRINGS[2], className, STRINGS[61], STRINGS[3] + e);
					throw new KLMException(e.getMessage());
				}
				catch (Error e) {
					String errorString = null;
					StackTraceElement[] stackElements = e.getStackTrace();
					for (int i = 0; i < stackElements.length; i++) {
						if(errorString == null)
							errorString = stackElements[i].toString() + "\n";
						else
							errorString += (stackElements[i].toString() + "\n");
					}
					logger.trace(STRINGS[2], className, STRINGS[60], STRINGS[13] + errorString);
					logger.exit(STRINGS[2], className, STRINGS[60], STRINGS[3] + e.getMessage());
					throw new KLMException(errorString + "\n" + e.getMessage());
				}

                for (int i = 0; i < pub.length; i++) {
                    try {
						// The cipher must be re-initialised before every wrap, because each public
						// key needs its own init.
						wrap.init(Cipher.WRAP_MODE, pub[i]);
						wrapArray[i] = wrap.wrap(s);
					} catch (Exception e) {
						logger.exit(STRINGS[2], className, STRINGS[59], STRINGS[3] + e);
						throw new KLMException(e.getMessage());
					}
                }
            }
        } else {

        	Cipher wrap;
        	try {
        		wrap = Cipher.getInstance(STRINGS[6], providerName);
			} catch (Exception e) {
				logger.exit(STRINGS[2], className, STRINGS[58], STRINGS[3] + e);
				throw new KLMException(e.getMessage());
			}
			catch (Error e) {
				String errorString = null;
				StackTraceElement[] stackElements = e.getStackTrace();
				for (int i = 0; i < stackElements.length; i++) {
					if(errorString == null)
						errorString = stackElements[i].toString() + "\n";
					else
						errorString += (stackElements[i].toString() + "\n");
				}
				logger.trace(STRINGS[2], className, STRINGS[62], STRINGS[13] + errorString);
				logger.exit(STRINGS[2], className, STRINGS[62], STRINGS[3] + e.getMessage());
				throw new KLMException(errorString + "\n" + e.getMessage());
			}

        	for (int i = 0; i < pub.length; i++) {
        		try {
        			wrap.init(Cipher.WRAP_MODE, pub[i]);
					wrapArray[i] = wrap.wrap(s);
        		} catch (Exception e) {
					logger.exit(STRINGS[2], className, STRINGS[12], STRINGS[3] + e);
					throw new KLMException(e.getMessage());
				}
        	}
        }

        return wrapArray;
    }

    // Reverses wrapKeys for one key: it decrypts the wrapped bytes with priv and returns them as a
    // SecretKey tagged with algorithm alg. Every failure becomes a KLMException that carries only
    // the message.
    public SecretKey unwrapKey(byte[] key, PrivateKey priv, String alg)
            throws KLMException {
        SecretKey secretKey = null;

        if (customProvider) {
            synchronized (provider) {

                Cipher unwrap;
                try {
                    unwrap = Cipher.getInstance(STRINGS[6], provider);
                } catch (Exception e) {
                	logger.exit(STRINGS[2], className, STRINGS[57], STRINGS[3] + e);
					throw new KLMException(e.getMessage());
                }
				catch (Error e) {
					String errorString = null;
					StackTraceElement[] stackElements = e.getStackTrace();
					for (int i = 0; i < stackElements.length; i++) {
						if(errorString == null)
							errorString = stackElements[i].toString() + "\n";
						else
							errorString += (stackElements[i].toString() + "\n");
					}
					logger.trace(STRINGS[2], className, STRINGS[56], STRINGS[13] + errorString);
					logger.exit(STRINGS[2], className, STRINGS[56], STRINGS[3] + e);
					throw new KLMException(errorString + "\n" + e.getMessage());
				}

                try {
					unwrap.init(Cipher.UNWRAP_MODE, priv);
					secretKey = (SecretKey) unwrap.unwrap(
                            key, alg, Cipher.SECRET_KEY);

				} catch (Exception e) {
					logger.exit(STRINGS[2], className, STRINGS[55], STRINGS[3] + e);
					throw new KLMException(e.getMessage());
				}
            }
        } else {
        	Cipher unwrap;
        	try {
        		unwrap = Cipher.getInstance(STRINGS[6], providerName);
        	} catch (Exception e) {
        		logger.exit(STRINGS[2], className, STRINGS[54], STRINGS[3] + e);
				throw new KLMException(e.getMessage());
        	}
			catch (Error e) {
				String errorString = null;
				StackTraceElement[] stackElements = e.getStackTrace();
				for (int i = 0; i < stackElements.length; i++) {
					if(errorString == null)
						errorString = stackElements[i].toString() + "\n";
					else
						errorString += (stackElements[i].toString() + "\n");
				}
				logger.trace(STRINGS[2], className, STRINGS[53], STRINGS[13] + errorString);
				logger.exit(STRINGS[2], className, STRINGS[53], STRINGS[3] + e.getMessage());
				throw new KLMException(errorString + "\n" + e.getMessage());
			}
        	try {
				// Uses the same provider and useParamSpec condition as generateKey, but always
				// calls the spec class's no-argument constructor, whatever alg is.
				if ((providerName.equalsIgnoreCase(STRINGS[20])
						|| providerName.equalsIgnoreCase(STRINGS[22])) && useParamSpec) {
					logger.trace(STRINGS[2], className, STRINGS[52], STRINGS[51]);
					Class<?> pParamsClass = Class.forName(STRINGS[29]);
					Object[] tmp = new Object[0];
					AlgorithmParameterSpec pSpec = (AlgorithmParameterSpec) pParamsClass.getConstructor().newInstance(tmp);
					unwrap.init(Cipher.UNWRAP_MODE, priv, pSpec, null);
				} else {
					unwrap.init(Cipher.UNWRAP_MODE, priv);
				}
				// Cipher.SECRET_KEY makes unwrap return a secret key, which is why the cast to
				// SecretKey holds.
				secretKey = (SecretKey) unwrap
						.unwrap(key, alg, Cipher.SECRET_KEY);
			} catch (Exception e) {
				logger.exit(STRINGS[2], className, STRINGS[50], STRINGS[3] + e);
				throw new KLMException(e.getMessage());
			}
		}
        return secretKey;
    }

    // Decodes an X.509 SubjectPublicKeyInfo encoding into a public key. A key that is not RSA
    // fails the cast; that ClassCastException is caught below and turned into a KLMException.
    RSAPublicKey parsePublicKey(X509EncodedKeySpec spec) throws KLMException {

        RSAPublicKey publicKey = null;

        if (customProvider) {
            synchronized (provider) {
                try {
                    KeyFactory kf = KeyFactory.getInstance(STRINGS[6], provider);
                    publicKey = (RSAPublicKey) kf.generatePublic(spec);

                } catch (Exception e) {
                	logger.exit(STRINGS[2], className, STRINGS[5], STRINGS[3] + e);
					throw new KLMException(e.getMessage());
                }
            }
        } else {
            try {
                KeyFactory kf = KeyFactory.getInstance(STRINGS[6], providerName);
                publicKey = (RSAPublicKey) kf.generatePublic(spec);
            } catch (Exception e) {
				logger.exit(STRINGS[2], className, STRINGS[7], STRINGS[3] + e);
				throw new KLMException(e.getMessage());
            }
        }
        return publicKey;
    }

    // Passes a raw key spec through the provider's SecretKeyFactory for the given algorithm, so
    // the returned key object comes from the chosen provider. Unknown algorithms and rejected
    // specs both become KLMException.
    SecretKey toSecretKey(String algorithm, SecretKeySpec secretKeySpec)
            throws KLMException {

        SecretKey secretKey = null;

        if (customProvider) {
            synchronized (provider) {
                try {
                    SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm, provider);
                    secretKey = skf.generateSecret(secretKeySpec);

                } catch (Exception e) {
                	logger.exit(STRINGS[2], className, STRINGS[45], STRINGS[3] + e);
					throw new KLMException(e.getMessage());
                }
            }
        } else {
            try {
                SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm, providerName);
                secretKey = skf.generateSecret(secretKeySpec);
            } catch (Exception e) {
            	logger.exit(STRINGS[2], className, STRINGS[44], STRINGS[3] + e);
				throw new KLMException(e.getMessage());
            }
        }

        return secretKey;

    }
    
    public String getProviderName() {
    	return providerName;
    }

    // Returns false when the signature does not match. Errors such as an unknown algorithm, an
    // unsuitable key or malformed signature bytes raise KLMException instead of returning false.
    public boolean verifySignature(PublicKey publicKey, String alg, byte[] sig, byte[] value)
            throws KLMException {
        if (customProvider) {
            synchronized (provider) {
                try {
                    Signature signature = Signature.getInstance(alg, provider);
                    signature.initVerify(publicKey);
                    signature.update(value);
                    return signature.verify(sig);
                } catch (Exception e) {
                    logger.exit(STRINGS[2], className, STRINGS[4], STRINGS[3] + e);
                	throw new KLMException(e.getMessage());
                }
            }
        } else {
            try {
                Signature signature = Signature.getInstance(alg, providerName);
                signature.initVerify(publicKey);
                signature.update(value);
                return signature.verify(sig);
            } catch (Exception e) {
                logger.exit(STRINGS[2], className, STRINGS[4], STRINGS[3] + e);
            	throw new KLMException(e.getMessage());
            }
        }
    }

    // Computes a MAC over len bytes of data starting at offset. It uses the default provider
    // search, whatever providerName or customProvider say. The same alg string names both the Mac
    // and its key.
    public byte[] hmac(String alg, byte[] key, byte[] data, int offset, int len)
            throws KLMException {

        byte[] dataHmac = null;

        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, alg);
            Mac mac = Mac.getInstance(alg);
            mac.init(keySpec, null);
            mac.update(data, offset, len);
            dataHmac = mac.doFinal();

        } catch (Exception e) {
            logger.exit(STRINGS[2], className, STRINGS[8], STRINGS[3] + e);
            throw new KLMException(e.getMessage());
        }

        return dataHmac;
    }

    // Recomputes the MAC over all of data, with the Mac and key algorithms taken from the
    // STRINGS[64] and STRINGS[65] table entries, and compares it with comparisonMac.
    public boolean verifyMac(String alg, byte[] key, byte[] data, byte[] comparisonMac)
            throws KLMException {

        byte[] dataHmac = null;

        try {
        	SecretKeySpec keySpec = new SecretKeySpec(key, STRINGS[65]);
            Mac mac = Mac.getInstance(STRINGS[64]);
            mac.init(keySpec, null);
            mac.update(data);
            dataHmac = mac.doFinal();

            // MessageDigest.isEqual compares the two MACs; a length mismatch gives false.
            boolean macsEqual = MessageDigest.isEqual(comparisonMac, dataHmac);
            if (macsEqual == false) {
                return false;
            }
        } catch (Exception e) {
        	logger.exit(STRINGS[2], className, STRINGS[63], STRINGS[3] + e);
        	throw new KLMException(e.getMessage());
        }

        return true;
    }

    // Encrypts value with a cipher-generated IV and returns two arrays: ciphertext at index 0 and
    // IV at index 1. When isBuffer is true, the input is first extended to a multiple of 16 bytes.
    public byte[][] encryptWithIv(String alg, SecretKey key, byte[] value, boolean isBuffer)
            throws KLMException {
        byte[][] result = new byte[2][];
        byte[] encryptedValue = null;
        byte[] iv = null;
        Cipher crypt;

        try {
            crypt = Cipher.getInstance(alg, providerName);
        } catch (Exception e1) {
        	logger.exit(STRINGS[2], className, STRINGS[11], STRINGS[3] + e1);
        	throw new KLMException(e1.getMessage());
        }
		catch (Error e) {
			String errorString = null;
			StackTraceElement[] stackElements = e.getStackTrace();
			for (int i = 0; i < stackElements.length; i++) {
				if(errorString == null)
					errorString = stackElements[i].toString() + "\n";
				else
					errorString += (stackElements[i].toString() + "\n");
			}
			logger.trace(STRINGS[2], className, STRINGS[14], STRINGS[13] + errorString);
			logger.exit(STRINGS[2], className, STRINGS[14], STRINGS[3] + e.getMessage());
			throw new KLMException(errorString + "\n" + e.getMessage());
		}

        byte[] byteBuffer = null;

        // the padded buffer is built and passed to the cipher
        if (isBuffer) {
            int bufferSize = value.length;
            // Finds how many bytes bring the length up to the next multiple of 16; the outer % 16
            // turns a full block of 16 into 0. For example, 21 bytes gives (16 - 5) % 16 = 11, and
            // 32 bytes gives 0.
            int n_16 = (16 - bufferSize % 16) % 16;

            // The fill bytes count up as 1, 2, ..., n_16 - 1 and end with 0. For 11 fill bytes,
            // that is 1 to 10 followed by 0, giving 32 bytes in total.
            if (n_16 != 0) {
                byteBuffer = new byte[n_16];
                byte c = 1;
                for (int i = 0; i < (n_16 - 1); i++, c++) {
                    byteBuffer[i] = c;
                }
                byteBuffer[n_16 - 1] = 0;
            }

            byte[] buffedValue = new byte[bufferSize + n_16];
            System.arraycopy(value, 0, buffedValue, 0, bufferSize);
            if (n_16 != 0) {
                System.arraycopy(byteBuffer, 0, buffedValue, bufferSize, n_16);
            }
            value = buffedValue;
        } else {
            byte[] copy = new byte[value.length];
            System.arraycopy(value, 0, copy, 0, value.length);
        }

        try {
			// The key is the only init argument, so the cipher chooses the IV itself, and getIV
			// afterwards reads it back for the caller.
			crypt.init(Cipher.ENCRYPT_MODE, key);
			encryptedValue = crypt.doFinal(value);
			iv = crypt.getIV();
		} catch (Exception e) {
			logger.exit(STRINGS[2], className, STRINGS[12], STRINGS[3] + e);
			throw new KLMException(e.getMessage());
		}

        // The ciphertext and IV are copied into newly allocated arrays before being returned.
        result[0] = new byte[encryptedValue.length];
        result[1] = new byte[iv.length];
        System.arraycopy(encryptedValue, 0, result[0], 0,
                encryptedValue.length);
        System.arraycopy(iv, 0, result[1], 0, iv.length);

        return result;
    }

    // Only when providerName equals STRINGS[1] (ignoring case) is the key treated as a PKCS11Key.
    // Keys whose getToken() is false have their underlying object destroyed; the rest are left
    // alone. A key of another type fails the cast, which becomes a KLMException.
    void destroyKey(SecretKey key)
            throws KLMException {
        try {
            if (providerName.equalsIgnoreCase(STRINGS[1])) {
                if (!((PKCS11Key) key).getToken()) {
                    ((PKCS11Key) key).getObject().destroy();
                }
            }
        } catch (Exception e) {
            logger.exit(STRINGS[2], className, STRINGS[0], STRINGS[3] + e);
        	throw new KLMException(e.getMessage());
        }
    }

	// Encrypts with a raw key: semi names the key algorithm for SecretKeySpec, and iv is required.
	public byte[] encrypt(String algorithm, byte[] key , String semi, byte[] toEncrypt, byte[] iv, byte[] aad) throws Exception {
    	return crypt(algorithm, Cipher.ENCRYPT_MODE, key, semi, toEncrypt, iv, aad);
    }

    // Uses the same path as encrypt, only in decrypt mode, so both directions share the same setup
    // and error handling.
    public byte[] decrypt(String algorithm, byte[] key, String semi, byte[] toDecrypt, byte[] iv, byte[] aad) throws Exception {
    	return crypt(algorithm, Cipher.DECRYPT_MODE, key, semi, toDecrypt, iv, aad);
    }

    // Builds a SecretKeySpec from key and semi and an IvParameterSpec from iv, initialises the
    // cipher in mode, and finishes with doFinal. A null iv makes IvParameterSpec throw, which is
    // turned into a KLMException.
    protected byte[] crypt(String algorithm, int mode, byte[] key, String semi, byte[] data, byte[] iv, byte[] aad) throws Exception {
    	Cipher crypt;
        byte[] encryptedValue = null;

        try {
            crypt = Cipher.getInstance(algorithm, providerName);
        } catch (Exception e1) {
        	logger.exit(STRINGS[2], className, STRINGS[46], STRINGS[3] + e1);
        	throw new KLMException(e1.getMessage());
        }
        catch (Error e) {
            String errorString = null;
            StackTraceElement[] stackElements = e.getStackTrace();
            for (int i = 0; i < stackElements.length; i++) {
                if(errorString == null)
                    errorString = stackElements[i].toString() + "\n";
                else
                    errorString += (stackElements[i].toString() + "\n");
            }
            logger.trace(STRINGS[2], className, STRINGS[48], STRINGS[13] + errorString);
            logger.exit(STRINGS[2], className, STRINGS[48], STRINGS[3] + e.getMessage());
            throw new KLMException(errorString + "\n" + e.getMessage());
        }

        try {

            SecretKeySpec spec = new SecretKeySpec(key, semi);
            IvParameterSpec iv_ = new IvParameterSpec(iv);

            crypt.init(mode, spec, iv_);
            if( aad != null ) {
                // need to process AAD
                crypt.update(aad);
            }

            encryptedValue = crypt.doFinal(data);

        } catch (Exception ee) {
            logger.exit(STRINGS[2], className, STRINGS[47], STRINGS[3] + ee);
            throw new KLMException(ee.getMessage());
        }

        return encryptedValue;
    }

    // Hashes each byte array in turn through digest, with the fixed STRINGS[66] algorithm and no
    // key, so the fallback rules in digest apply. Results are added in input order, one per input.
    public ArrayList hmacAll(byte[][] BKToCompute) throws Exception {
        ArrayList results = new ArrayList();
        for( int i = 0; i < BKToCompute.length; i++ ) {
            results.add(digest(STRINGS[66], BKToCompute[i], 0, BKToCompute[i].length));
        }
        return results;
    }

    public boolean isInitialized() {
        return this.initialized;
    }
	// A null alias is rejected. Otherwise it returns a one-element chain holding the certificate
	// that the data store keeps under that alias.
	public Certificate[] getCertificatesByAlias(String alias)
			throws Exception {
		
		if(alias==null)
			throw new KLMException(STRINGS[49]);
		
		Certificate[] chain = new Certificate[1];
		chain[0] = APIUtil.getDataStore().getCertificateMaterialByAlias(alias).getCertificateMaterial();
		
		return chain;
	}

	// Returns null, not an empty array, when the list is null or empty. Each entry must be a
	// String alias, and certs[i] matches kidList.get(i).
	public Certificate[] getCertificates(ArrayList kidList)
			throws Exception {
		
		if ((kidList == null) || (kidList.size() < 1)) {
			return null;
		}
		
		Certificate[] certs = new Certificate[kidList.size()];
		for (int i = 0; i < kidList.size(); i++) {
			certs[i] = APIUtil.getDataStore().getCertificateMaterialByAlias(
					(String) kidList.get(i)).getCertificateMaterial();
		}
		
		return certs;
	}

	// Compares element by element. A null on either side, including both sides null, or a length
	// difference returns false.
	private  boolean bytesEqual(byte[] a, byte[] b) {
        if ((a == null) || (b == null) || (a.length != b.length)) {
            return false;
         } else {
            for (int i=0; i<a.length; i++) {
               if (a[i]!=b[i]) 
                  return false;
            }
         }

         return true;
    }

	// Signs with the first key material stored under keyAlias as a private key, looking the
	// signature algorithm up through the default provider search rather than providerName.
	public byte[] sign(String keyAlias, String algoAlias, byte[] bytesToSign,
			Certificate cert, char[] pin) throws Exception {
		
		Signature signature = Signature.getInstance(algoAlias);
        PrivateKey privateKey = 
        	(PrivateKey) APIUtil.getDataStore().getKeyMaterialByAlias(keyAlias, ObjectTypes.PRIVATE_KEY)[0].getKeyMaterial();
        signature.initSign(privateKey);
        signature.update(bytesToSign);
		return signature.sign();
	}

    // first step of the string table decoding: a single-character string has its character flipped
    private static char[] unmask(String s) {
        // Strings of two or more characters are returned unchanged; only a one-character string
        // has its character altered.
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x26;
        return chars;
    }

    // second step of the string table decoding: XOR with a five-value repeating key
    private static String decode(char[] chars) {
        // The key value cycles with i % 5; for example, position 7 uses the third value (7 % 5 =
        // 2). XOR is its own inverse, so applying this routine twice gives back the input.
        int i = 0;
        do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 112;
                    break;
                case 1:
                    mask = 97;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 30;
                    break;
                default:
                    mask = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        // intern makes entries with equal text share one String instance.
        return new String(chars).intern();
    }
}
