package com.ibm.tklm.common.kmip.keys;

import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * <p>Objects of this class are used to carry raw data in the KMIP protocol.
 * No assumptions are made about the value of that data that is used by this class and its 
 * users. Hence, the algorithm name of this encoding is null.</p>
 *
 * <p>It should not be used outside of the KMIP protocol implementation and handlers.</p>
 * 
 */
public class RawSecretKey implements SecretKey, java.io.Serializable {
	
	private static final long serialVersionUID = 291282777890801487L;
	private static final String ALG = null;
	private static final String FMT = "Raw";
	private byte[] encoding;

	public RawSecretKey(byte[] dunnoWhatThisIs) {
		if(dunnoWhatThisIs == null) throw new NullPointerException();
		// Only this key holds the copy, so zeroIt never clears an array the caller still uses.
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
		return encoding.clone();
	}

	/**
	 * @see java.security.Key#getFormat()
	 */
	@Override
	public String getFormat() {
		return "Raw";
	}

	/**
	 * zeroizes the memory that holds the value of this key.
	 */
	public void zeroIt() {
		// The bytes are overwritten in place before the reference is dropped; after this,
		// getEncoded throws NullPointerException.
		if(encoding != null) Arrays.fill(encoding, (byte)0);
		encoding = null;
	}

	/**
	 * The collector clears the bytes here; finally makes the superclass finalize run even if
	 * zeroing throws.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			zeroIt();
		} finally {
			super.finalize();
		}
	}
	
	

}
