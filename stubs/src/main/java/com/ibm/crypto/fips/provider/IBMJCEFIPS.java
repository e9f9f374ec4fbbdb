// Stand-in for com.ibm.crypto.fips.provider.IBMJCEFIPS (the maker's FIPS JCE provider), handing on to the JDK's own providers.
package com.ibm.crypto.fips.provider;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.List;

/**
 * A JCE provider under this name whose services are those of the JDK's built-in providers. The
 * DRBG names SHA2DRBG, SHA256DRBG and HASHDRBG stand for the JDK's DRBG SecureRandom.
 */
public class IBMJCEFIPS extends Provider {

	private static final long serialVersionUID = 1L;

	private static final List<String> DRBG_NAMES = Arrays.asList("SHA2DRBG", "SHA256DRBG", "HASHDRBG");

	public IBMJCEFIPS() {
		this("IBMJCEFIPS");
	}

	protected IBMJCEFIPS(String name) {
		super(name, "1.0", name + " provider backed by the JDK providers");
	}

	@Override
	public Service getService(String type, String algorithm) {
		String alg = "SecureRandom".equalsIgnoreCase(type) && DRBG_NAMES.contains(algorithm.toUpperCase())
				? "DRBG" : algorithm;
		for (Provider p : Security.getProviders()) {
			// Only the JDK's providers, which live in named modules, serve the requests.
			if (p.getClass().getModule().isNamed()) {
				Service s = p.getService(type, alg);
				if (s != null) {
					return new Delegate(this, s, algorithm);
				}
			}
		}
		return null;
	}

	/** A service of this provider that creates its engines through another provider's service. */
	private static final class Delegate extends Service {
		private final Service target;

		Delegate(Provider provider, Service target, String algorithm) {
			super(provider, target.getType(), algorithm, target.getClassName(), null, null);
			this.target = target;
		}

		@Override
		public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
			return target.newInstance(constructorParameter);
		}

		@Override
		public boolean supportsParameter(Object parameter) {
			return target.supportsParameter(parameter);
		}
	}
}
