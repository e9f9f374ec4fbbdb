// Stand-in for com.ibm.crypto.provider.ECPublicKey (the maker's JCE provider's elliptic curve public key): the key's
// point and curve, encoded by the JDK's "EC" key factory.
package com.ibm.crypto.provider;

import java.security.KeyFactory;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

public class ECPublicKey implements java.security.interfaces.ECPublicKey {

	private static final long serialVersionUID = 1L;

	private final ECPoint w;

	private final ECParameterSpec params;

	public ECPublicKey(ECPoint w, ECParameterSpec params) {
		this.w = w;
		this.params = params;
	}

	@Override
	public ECPoint getW() {
		return w;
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
		return "X.509";
	}

	@Override
	public byte[] getEncoded() {
		try {
			return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, params)).getEncoded();
		} catch (Exception e) {
			return null;
		}
	}
}
