package com.ibm.tklm.common.kmip.keys;

import javax.crypto.SecretKey;

/**
 * It is the type of keys (in KMIP) that are private in a public/private key-pair
 * 
 */
public class PrivateSecretKey implements SecretKey, java.io.Serializable {
	
	private static final long serialVersionUID = -1753652351336234382L;
	private static final String ALG = null;
	private static final String FMT = "Private";
	private byte[] encoding;

	public PrivateSecretKey(byte[] dunnoWhatThisIs) {
		// Null is rejected at construction, so encoding is never null in this class.
		if(dunnoWhatThisIs == null) throw new NullPointerException();
		// The copy keeps the key independent of the caller's array.
		encoding = dunnoWhatThisIs.clone();
	}

	/**
	 * @see java.security.Key#getAlgorithm()
	 */
	@Override
	public String getAlgorithm() {
		return ALG;
	}

	/**
	 * 
	 * @see java.security.Key#getEncoded()
	 */
	@Override
	public byte[] getEncoded() {
		// Each call hands out a new copy, never the stored array.
		return encoding.clone();
	}

	/**
	 * @see java.security.Key#getFormat()
	 */
	@Override
	public String getFormat() {
		return "Private";
	}

}
