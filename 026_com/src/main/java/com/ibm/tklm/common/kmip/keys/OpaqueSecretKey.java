package com.ibm.tklm.common.kmip.keys;

import javax.crypto.SecretKey;

/**
 * <p>Objects of this class are used to carry opaque data in the KMIP protocol.
 * No assumptions are made about the value of that data that is used by this class and its 
 * users. Hence, the algorithm name of this encoding is null.</p>
 *
 * <p>It should not be used outside of the KMIP protocol implementation and handlers.</p>
 * 
 */
public class OpaqueSecretKey implements SecretKey, java.io.Serializable {
	
	private static final long serialVersionUID = 291282777890801487L;
	private static final String ALG = null;
	private static final String FMT = "Opaque";
	private byte[] encoding;

	public OpaqueSecretKey(byte[] dunnoWhatThisIs) {
		// A null array is rejected here, so encoding is never null and getEncoded can clone it
		// without a check.
		if(dunnoWhatThisIs == null) throw new NullPointerException();
		// The caller's array is copied, so changing it later does not alter this key.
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
		// Each call returns a new copy; writing into the result leaves the stored bytes unchanged.
		return encoding.clone();
	}

	/**
	 * @see java.security.Key#getFormat()
	 */
	@Override
	public String getFormat() {
		return "Opaque";
	}

}
