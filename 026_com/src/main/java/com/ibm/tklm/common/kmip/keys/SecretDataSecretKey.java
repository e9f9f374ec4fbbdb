package com.ibm.tklm.common.kmip.keys;

import javax.crypto.SecretKey;

/**
 * <p>Objects of this class are used to carry data with such a well
 * defined structure that it can be decoded. This class does not
 * do that since it should be quite type-specific, hence it is encoded
 * into just an array of bytes. Hence, the algorithm name of this encoding is null.</p>
 *
 * <p>It should not be used outside of the KMIP protocol implementation and handlers.</p>
 * 
 */
public class SecretDataSecretKey implements SecretKey, java.io.Serializable {
	
	private static final long serialVersionUID = 5945500146245283060L;
	private static final String ALG = null;
	private static final String FMT = "RAW";
	private int type;
	private byte[] encoding;

	/**
	 * type is stored as given with no range check; only the byte array is validated.
	 */
	public SecretDataSecretKey(int type, byte[] aEncoding) {
		this.type = type;
		if(aEncoding == null) throw new NullPointerException();
		// The copy is never null after construction, and the caller's array stays separate.
		encoding = aEncoding.clone();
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
		// Each call returns a new copy, so callers cannot alter the stored bytes.
		return encoding.clone();
	}

	/**
	 * @see java.security.Key#getFormat()
	 */
	@Override
	public String getFormat() {
		return "RAW";
	}

	/**
	 * @return the type of this secret data
	 */
	public int getType() {
		return type;
	}

	
	

}
