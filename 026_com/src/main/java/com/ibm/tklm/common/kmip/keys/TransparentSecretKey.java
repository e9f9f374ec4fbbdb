package com.ibm.tklm.common.kmip.keys;

import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * <p>It is specifically the type of symmetric keys for those cases
 * when transparent keys are desired to communicate with a KMIP client.</p>
 *  
 */
public class TransparentSecretKey implements SecretKey, java.io.Serializable {

	private static final long serialVersionUID = 291282543890801456L;
	private static final String ALG = null;
	private static final String FMT = "TransparentRaw";
	
	private byte[] encoding;

	public TransparentSecretKey(byte[] dunnoWhatThisIs) {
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
		return "TransparentRaw";
	}

	/**
	 * zeroizes the memory that holds the value of this key.
	 */
	public void zeroIt() {
		// The bytes are overwritten in place before the reference is dropped; later getEncoded
		// calls throw NullPointerException.
		if(encoding != null) Arrays.fill(encoding, (byte)0);
		encoding = null;
	}

	/**
	 * Clears the bytes when finalized; finally makes the superclass finalize run even if zeroing
	 * throws.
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
