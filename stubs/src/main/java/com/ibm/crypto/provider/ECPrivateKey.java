// Stand-in for com.ibm.crypto.provider.ECPrivateKey (the maker's JCE provider's elliptic curve private key): the key's
// value and curve, encoded by the JDK's "EC" key factory.
package com.ibm.crypto.provider;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;

public class ECPrivateKey implements java.security.interfaces.ECPrivateKey {

	private static final long serialVersionUID = 1L;

	private final BigInteger s;

	private final ECParameterSpec params;

	public ECPrivateKey(BigInteger s, ECParameterSpec params) {
		this.s = s;
		this.params = params;
	}

	@Override
	public BigInteger getS() {
		return s;
	}

	@Override
	public ECParameterSpec getParams() {
		return params;
	}

	@Override
	public String getAlgorithm() {
		return "EC";
	}

	@Override
	public String getFormat() {
		return "PKCS#8";
	}

	@Override
	public byte[] getEncoded() {
		try {
			return KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(s, params)).getEncoded();
		} catch (Exception e) {
			return null;
		}
	}
}
