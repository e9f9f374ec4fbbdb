/*
 * Implements the block-cipher callbacks of a key server by handing cryptographic work to a
 * CryptoHelper and trust decisions to a SpikeCertificateValidator, both tied to the
 * KeyServerManager given at construction. Configuration keys, trace texts and error messages come
 * from a string table decoded once in the static initializer. resolveCertificates stores the
 * configured key label in keyLabel, and encryptForCertificate refuses to run until that field is
 * set, so the two must be called in that order on the same instance. Validation methods report
 * outcomes as integer status codes instead of throwing.
 */
package com.ibm.tklm.keyserver.ekm.logic.spike;

import com.ibm.tklm.common.config.Config;
import com.ibm.tklm.common.debug.KMSDebug;
import com.ibm.tklm.common.exception.KLMException;
import com.ibm.tklm.keyserver.ekm.KeyServerManager;
import com.ibm.tklm.keyserver.ekm.blob.BlockCipher;
import com.ibm.tklm.keyserver.ekm.blob.RecordException;
import com.ibm.tklm.keyserver.ekm.logic.CryptoHelper;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class EkmCryptoProvider implements BlockCipher {
	
	private CryptoHelper logic;
	private KeyServerManager context;
	private Config config;
	private static String component;
	private KMSDebug debug = KMSDebug.getInstance();
	/**
	 * Package-private and null until resolveCertificates assigns it; later calls overwrite it with
	 * the current configured value.
	 */
	String keyLabel;
	/**
	 * These static constants take fixed positions of the decoded table, so reordering the table
	 * changes their meaning.
	 */
	private static final String algorithmName;
	private SpikeCertificateValidator validator;
    private static final String keyUsage;
    private static final String keyType;

	static {
	    // Decodes the string table: length-prefixed chunks, each character XORed with the part key and a 7-step pattern
	    String[] decoded = new String[24];
	    // count is the next free slot in decoded; more than 24 chunks would overflow the array.
	    int count = 0;
	    String encoded = "";
	    int encodedLength = ""
	            .length();
	    char chunkLength = '\n';
	    // Starting at -1 lets the pre-increment below land on the first chunk character; later
	    // increments skip each chunk's length character.
	    int position = -1;
	    int key = 111;
	    boolean lastPart = false;
	    while (true) {
	        position++;
	        char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
	        int index = 0;
	        do {
	            int mask;
	            // The mask cycles with period 7 on the character index: index 8 gives 8 % 7 = 1,
	            // so that character is XORed with key ^ 6.
	            switch (index % 7) {
	                case 0:
	                    mask = 28;
	                    break;
	                case 1:
	                    mask = 6;
	                    break;
	                case 2:
	                    mask = 17;
	                    break;
	                case 3:
	                    mask = 38;
	                    break;
	                case 4:
	                    mask = 100;
	                    break;
	                case 5:
	                    mask = 5;
	                    break;
	                default:
	                    mask = 92;
	                    break;
	            }
	            chars[index] = (char) (chars[index] ^ (key ^ mask));
	            index++;
	        } while (index < chars.length);
	        decoded[count++] = new String(chars).intern();
	        position += chunkLength;
	        // The character right after a chunk holds the next chunk's length, so lengths and data
	        // alternate through the part.
	        if (position < encodedLength) {
	            chunkLength = encoded.charAt(position);
	            continue;
	        }
	        if (lastPart) {
	            break;
	        }
	        // Switches to the second part with its own key and first chunk length; lastPart makes
	        // the loop stop after this part.
	        encoded = "";
	        encodedLength = ""
	                .length();
	        chunkLength = '%';
	        position = -1;
	        key = 31;
	        lastPart = true;
	    }
	    strings = decoded;
	    keyType = EkmCryptoProvider.strings[22];
	    keyUsage = EkmCryptoProvider.strings[17];
	    algorithmName = EkmCryptoProvider.strings[21];
	    component = EkmCryptoProvider.strings[12];
	  }
	
	/**
	 * The Config reference is fetched once, but values are read from it on each call, so later
	 * changes to that object take effect.
	 */
	public EkmCryptoProvider(CryptoHelper logic, KeyServerManager context) throws KLMException {
		this.logic = logic;
		this.context = context;
		this.config = context.getConfig();
		this.validator = new SpikeCertificateValidator(context);
	}
	
	@Override
	public int getRetryIntervalSeconds() {
		// The setting is in minutes: "5" yields 300 seconds. A missing value gives 300, and a
		// non-numeric or non-String value throws inside the try and also gives 300. Very large
		// minute counts wrap when multiplied by 60.
		try {
			String value = (String) this.config.get(EkmCryptoProvider.strings[23]);
			return (value == null) ? 300 : Integer.parseInt(value) * 60;
		}
		catch (Exception e) {
			return 300;
		}
	}
	
	@Override
	public int getPollIntervalSeconds() {
		try {
			// Same minutes-to-seconds rule and 300-second fallback as the retry interval, under a
			// different key.
			String value = (String) this.config.get(EkmCryptoProvider.strings[9]);
			return (value == null) ? 300 : Integer.parseInt(value) * 60;
		}
		catch (Exception e) {
			return 300;
		}
	}
	
	/**
	 * Returns 0 if trusted, 3 if not, and 1 if the validator throws KLMException; a non-X509
	 * certificate raises ClassCastException, which is not caught.
	 */
	public int validateCertificate(Certificate certificate) {
		try {
			if (!this.validator.isTrusted((X509Certificate)certificate))
			{
				return 3;
			}
			return 0;
		}
		catch (KLMException e) {
			return 1;
		}
	}
	
	@Override
	public int validateCertificateChain(Certificate[] certificates) {
		try {
			// The array cast needs a runtime type of X509Certificate[]; a plain Certificate[]
			// throws ClassCastException even if every element is X509.
			if (!this.validator.isAnyTrusted((X509Certificate[])certificates))
			{
				return 3;
			}

			return 0;
		}
		catch (KLMException e) {
			return 1;
		}
	}
	
	@Override
	public Certificate[] resolveCertificates(byte[][] keyIdentifiers) throws Exception {
		try {
			// The label is reread on every call; a null value raises KLMException, rethrown
			// unchanged.
			this.keyLabel = (String) this.config.get(EkmCryptoProvider.strings[7]);
			if (this.keyLabel == null) {
				throw new KLMException(EkmCryptoProvider.strings[19]);
			}
		}
		catch (Exception e) {
			throw asException(e);
		}
		// Outside the try, so errors from the chain lookup propagate directly.
		return logic.getCertificateChain(keyLabel);
	}
	
	@Override
	public ArrayList getCertificateBytes() throws Exception {
		// Each certificate's raw data from the validator is digested by digestAll.
		byte[][] bytes = this.validator.getCertificateData();
		return logic.digestAll(bytes);
	}
	
	@Override
	public byte[] unwrapKey(String ekmAlgorithm, byte[] keyBytes, byte[] authenticationData, byte[] iv, byte[] sourceMac) throws Exception {
		debug.entry((String)EkmCryptoProvider.strings[8], EkmCryptoProvider.component, (String)EkmCryptoProvider.strings[5]);
		String toAlgorithm = ekmAlgorithm;
		if (ekmAlgorithm.indexOf("") != -1) {
			toAlgorithm = ekmAlgorithm.substring(0, ekmAlgorithm.indexOf(""));
		}
		debug.trace((String)EkmCryptoProvider.strings[8], EkmCryptoProvider.component, (String)EkmCryptoProvider.strings[15], EkmCryptoProvider.strings[0] + ekmAlgorithm + EkmCryptoProvider.strings[4] + toAlgorithm);
		// Both the full ekmAlgorithm and the derived toAlgorithm reach the helper, with IV,
		// authentication data and source MAC passed through.
		return logic.encrypt(ekmAlgorithm, keyBytes, toAlgorithm, authenticationData, iv, sourceMac);
	}

	@Override
	public byte[] wrapKey(String ekmAlgorithm, byte[] keyBytes, byte[] authenticationData, byte[] iv, byte[] sourceMac) throws Exception {
		debug.entry((String)EkmCryptoProvider.strings[8], EkmCryptoProvider.component, (String)EkmCryptoProvider.strings[2]);
		String fromAlgorithm = ekmAlgorithm;
		if (ekmAlgorithm.indexOf("") != -1) {
			fromAlgorithm = ekmAlgorithm.substring(0, ekmAlgorithm.indexOf(""));
		}
		debug.trace((String)EkmCryptoProvider.strings[8], EkmCryptoProvider.component, (String)EkmCryptoProvider.strings[11], EkmCryptoProvider.strings[16] + ekmAlgorithm + EkmCryptoProvider.strings[3] + fromAlgorithm);
		return logic.decrypt(ekmAlgorithm, keyBytes, fromAlgorithm, authenticationData, iv, sourceMac);
	}

	@Override
	public byte[] extractBytes(String ekmAlgorithm, byte[] authenticationData, byte[] keyBytes, int userDataIndex, int userDataLen) throws Exception {
		// Arguments pass through in the order received; userDataIndex and userDataLen are not
		// checked here.
		return logic.computeMac(ekmAlgorithm, authenticationData, keyBytes, userDataIndex, userDataLen);
	}
	
	@Override
	public byte[] encryptForCertificate(String ekmAlgorithm, byte[] keyBytes, Certificate certificate) throws Exception {
		
		try {
			// Precondition: resolveCertificates must already have stored a non-null key label.
			if (this.keyLabel == null) {
				throw new Exception(EkmCryptoProvider.strings[14]);
			}
		}
		catch (Exception e) {
			throw asException(e);
		}
		debug.trace((String)EkmCryptoProvider.strings[8], EkmCryptoProvider.component, (String)EkmCryptoProvider.strings[13], EkmCryptoProvider.strings[16] + ekmAlgorithm);
		// Signs under the stored key label using the manager's password, fetched on each call.
		return logic.sign(this.keyLabel, ekmAlgorithm, keyBytes, certificate, this.context.getPassword());
	}
	
	@Override
	public boolean verifySignature(String ekmAlgorithm, byte[] keyBytes, byte[] authenticationData, PublicKey publicKey) throws Exception {
		// The helper takes the public key first and authenticationData before keyBytes.
		return logic.verifySignature(publicKey, ekmAlgorithm, authenticationData, keyBytes);
	}

	@Override
	public SecretKey createSecretKey(byte[] keyBytes, String ekmAlgorithm) throws Exception {
		debug.entry((String)EkmCryptoProvider.strings[8], EkmCryptoProvider.component, (String)EkmCryptoProvider.strings[20] + ekmAlgorithm);
		// SecretKeySpec throws IllegalArgumentException for null or empty keyBytes.
		return (SecretKey)new SecretKeySpec(keyBytes, ekmAlgorithm);
	}

	@Override
	public boolean matchesIssuer(final byte nameType, final byte[] encodedName, final Certificate certificate) throws Exception {
		debug.entry((String)EkmCryptoProvider.strings[6], EkmCryptoProvider.component, (String)EkmCryptoProvider.strings[10]);
		// Only name type 9 is compared with the issuer; any other type returns true without
		// inspecting the certificate.
		if (nameType == 9) {
			final X500Principal issuer = ((X509Certificate)certificate).getIssuerX500Principal();
			X500Principal requested = null;
			try {
				// Expects a DER-encoded name; malformed bytes are traced and turned into a
				// RecordException with fixed codes.
				requested = new X500Principal(encodedName);
			}
			catch (IllegalArgumentException iae) {
				debug.trace((String)EkmCryptoProvider.strings[8], EkmCryptoProvider.component, (String)EkmCryptoProvider.strings[1], (Throwable)iae);
				throw new RecordException(EkmCryptoProvider.strings[18], (byte)116, 99);
			}
			try {
				// X500Principal equality compares canonical forms, so case or spacing differences
				// in attribute values still match.
				if (issuer.equals(requested)) {
					return true;
				}
			}
			catch (IllegalArgumentException iae2) {
				throw asException(iae2);
			}
			return false;
		}
		return true;
	}
    /**
     * Returns its argument unchanged, so callers rethrow the original exception with its type and
     * stack trace.
     */
    private static Exception asException(final Exception exception) {
        return exception;
      }
    
    /**
     * Filled once by the static initializer; every lookup uses a fixed index into it.
     */
    private static final String[] strings;
}
