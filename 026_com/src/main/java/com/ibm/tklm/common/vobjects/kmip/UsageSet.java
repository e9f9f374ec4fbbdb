/*
 * Keeps a set of KMIP cryptographic usages as a BitSet where bit i stands for the Usage with
 * ordinal i. It converts to and from the KMIP integer mask, where usage i has value 1 << i, and to
 * and from a 20-character string of '0' and '1' indexed the same way. Enum-typed clear, flip, get
 * and set wrap the inherited index-based methods.
 */
package com.ibm.tklm.common.vobjects.kmip;

import java.util.BitSet;

public class UsageSet extends BitSet {
	private static final long serialVersionUID = 2470238249085186201L;
	
	// ordinals define the KMIP bit values below, so the order matters
	public enum Usage {
		SIGN, VERIFY, ENCRYPT, DECRYPT,
		WRAP, UNWRAP, EXPORT, KMIP_MAC_GENERATE,
		KMIP_MAC_VERIFY, DERIVE, KMIP_CONTENT_COMMIT,
		KMIP_KEY_AGREEMENT, KMIP_CERTIFICATE_SIGN,
		KMIP_CRL_SIGN, GENERATE_CRYPTOGRAM, VALIDATE_CRYPTOGRAM,
		TRANSLATE_ENCRYPT, TRANSLATE_DECRYPT, TRANSLATE_WRAP, TRANSLATE_UNWRAP
	};
	
	/**
	 * Each mask is 1 shifted by the ordinal, e.g. ENCRYPT has ordinal 2 and value 4, and
	 * TRANSLATE_UNWRAP has ordinal 19 and value 524288. Reordering the enum would change every
	 * value.
	 */
	public static final int CRYPTO_USAGE_SIGN = 1 << Usage.SIGN.ordinal(); 
	public static final int CRYPTO_USAGE_VERIFY = 1 << Usage.VERIFY.ordinal(); 
	public static final int CRYPTO_USAGE_ENCRYPT = 1 << Usage.ENCRYPT.ordinal(); 
	public static final int CRYPTO_USAGE_DECRYPT = 1 << Usage.DECRYPT.ordinal();
	public static final int CRYPTO_USAGE_WRAP = 1 << Usage.WRAP.ordinal(); 
	public static final int CRYPTO_USAGE_UNWRAP = 1 << Usage.UNWRAP.ordinal(); 
	public static final int CRYPTO_USAGE_EXPORT = 1 << Usage.EXPORT.ordinal(); 
	public static final int CRYPTO_USAGE_MAC_GENERATE = 1 << Usage.KMIP_MAC_GENERATE.ordinal();
	public static final int CRYPTO_USAGE_MAC_VERIFY = 1 << Usage.KMIP_MAC_VERIFY.ordinal(); 
	public static final int CRYPTO_USAGE_DERIVE_KEY = 1 << Usage.DERIVE.ordinal(); 
	public static final int CRYPTO_USAGE_CONTENT_COMMITMENT = 1 << Usage.KMIP_CONTENT_COMMIT.ordinal();
	public static final int CRYPTO_USAGE_KEY_AGREEMENT = 1 << Usage.KMIP_KEY_AGREEMENT.ordinal(); 
	public static final int CRYPTO_USAGE_CERTIFICATE_SIGN = 1 << Usage.KMIP_CERTIFICATE_SIGN.ordinal(); 
	public static final int CRYPTO_USAGE_CRL_SIGN = 1 << Usage.KMIP_CRL_SIGN.ordinal(); 
	public static final int CRYPTO_USAGE_GENERATE_CRYPTOGRAM = 1 << Usage.GENERATE_CRYPTOGRAM.ordinal();
	public static final int CRYPTO_USAGE_VALIDATE_CRYPTOGRAM = 1 << Usage.VALIDATE_CRYPTOGRAM.ordinal();
	public static final int CRYPTO_USAGE_TRANSLATE_ENCRYPT = 1 << Usage.TRANSLATE_ENCRYPT.ordinal();
	public static final int CRYPTO_USAGE_TRANSLATE_DECRYPT = 1 << Usage.TRANSLATE_DECRYPT.ordinal();
	public static final int CRYPTO_USAGE_TRANSLATE_WRAP = 1 << Usage.TRANSLATE_WRAP.ordinal();
	public static final int CRYPTO_USAGE_TRANSLATE_UNWRAP = 1 << Usage.TRANSLATE_UNWRAP.ordinal();
		
	/**
	 * Equals 20, the number of Usage constants, and it bounds both the string constructor and
	 * toString.
	 */
	public static final int USAGE_MAX = Usage.values().length;
	
	/**
	 * Reads the first 20 characters, where index i sets the bit for ordinal i; any character other
	 * than '1' leaves the bit clear. A shorter string throws StringIndexOutOfBoundsException, and
	 * a null string throws NullPointerException.
	 */
	public UsageSet(String s) {
		for (int i=0; i < USAGE_MAX; ++i) {
			if (s.charAt(i) == '1') {
				set(i);
			}
		}
	}
	
	public UsageSet () {}
	
	/**
	 * Sets the bit for each usage whose mask is present and ignores higher bits. For example, 12
	 * is 4|8, so only ENCRYPT and DECRYPT are set.
	 */
	public UsageSet(int kmipValue) {
		this();
		if ((kmipValue & CRYPTO_USAGE_SIGN) != 0) { 
			set(Usage.SIGN);
		}
		if ((kmipValue & CRYPTO_USAGE_VERIFY) != 0) {
			set(Usage.VERIFY);
		}
		if ((kmipValue & CRYPTO_USAGE_ENCRYPT) != 0) { 
			set(Usage.ENCRYPT);
		}
		if ((kmipValue & CRYPTO_USAGE_DECRYPT) != 0) {
			set(Usage.DECRYPT);
		}
		if ((kmipValue & CRYPTO_USAGE_WRAP) != 0) { 
			set(Usage.WRAP);
		}
		if ((kmipValue & CRYPTO_USAGE_UNWRAP) != 0) { 
			set(Usage.UNWRAP);
		}
		if ((kmipValue & CRYPTO_USAGE_EXPORT) != 0) { 
			set(Usage.EXPORT);
		}
		if ((kmipValue & CRYPTO_USAGE_MAC_GENERATE) != 0) {
			set(Usage.KMIP_MAC_GENERATE);
		}
		if ((kmipValue & CRYPTO_USAGE_MAC_VERIFY) != 0) { 
			set(Usage.KMIP_MAC_VERIFY);
		}
		if ((kmipValue & CRYPTO_USAGE_DERIVE_KEY) != 0) { 
			set(Usage.DERIVE);
		}
		if ((kmipValue & CRYPTO_USAGE_CONTENT_COMMITMENT) != 0) {
			set(Usage.KMIP_CONTENT_COMMIT);
		}
		if ((kmipValue & CRYPTO_USAGE_KEY_AGREEMENT) != 0) { 
			set(Usage.KMIP_KEY_AGREEMENT);
		}
		if ((kmipValue & CRYPTO_USAGE_CERTIFICATE_SIGN) != 0) { 
			set(Usage.KMIP_CERTIFICATE_SIGN);
		}
		if ((kmipValue & CRYPTO_USAGE_CRL_SIGN) != 0) { 
			set(Usage.KMIP_CRL_SIGN);
		}
		if ((kmipValue & CRYPTO_USAGE_GENERATE_CRYPTOGRAM) != 0) {
			set(Usage.GENERATE_CRYPTOGRAM);
		}
		if ((kmipValue & CRYPTO_USAGE_VALIDATE_CRYPTOGRAM) != 0) {
			set(Usage.VALIDATE_CRYPTOGRAM);
		}
		if ((kmipValue & CRYPTO_USAGE_TRANSLATE_ENCRYPT) != 0) {
			set(Usage.TRANSLATE_ENCRYPT);
		}
		if ((kmipValue & CRYPTO_USAGE_TRANSLATE_DECRYPT) != 0) {
			set(Usage.TRANSLATE_DECRYPT);
		}
		if ((kmipValue & CRYPTO_USAGE_TRANSLATE_WRAP) != 0) {
			set(Usage.TRANSLATE_WRAP);
		}
		if ((kmipValue & CRYPTO_USAGE_TRANSLATE_UNWRAP) != 0) {
			set(Usage.TRANSLATE_UNWRAP);
		}
	
	}
		
	/**
	 * The four enum overloads delegate with the ordinal, keeping the bit index tied to the same
	 * order the masks use.
	 */
	public void clear(Usage u) {
		super.clear(u.ordinal());
	}
	
	public void flip(Usage u) {
		super.flip(u.ordinal());
	}
	
	public boolean get(Usage u) {
		return super.get(u.ordinal());
	}
	
	public void set(Usage u) {
		super.set(u.ordinal());
	}
	
	/**
	 * Rebuilds the mask by adding 1 << i for each set bit below length(), so the set from 12 gives
	 * 12 again and an empty set gives 0.
	 */
	public int getAsInt() {
		int ans = 0;
		int currentLength = length();
		for (int i = currentLength-1; i >=0; --i) {
			if (get(i)) {
				ans = ans + (1 << i);
			}
		}
		return ans;
	}
	
	/**
	 * Always writes 20 characters in ordinal order, so the ENCRYPT and DECRYPT set gives
	 * "00110000000000000000", which the string constructor reads back.
	 */
	@Override
	public String toString() {
		String s = "";
		for (int i = 0; i < USAGE_MAX; ++ i) {
			if (get(i)) {
				s = s + String.valueOf('1');
			} else {
				s = s + String.valueOf('0');
			}
		}
		return s;
	}
	
}
