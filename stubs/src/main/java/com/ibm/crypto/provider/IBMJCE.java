// Stand-in for com.ibm.crypto.provider.IBMJCE (the maker's JCE provider, which the code asks for by the name "IBMJCE"), handing on to the JDK's providers.
package com.ibm.crypto.provider;

import java.security.Provider;
import java.security.Security;

/**
 * Offers, under the name "IBMJCE", every service of the JDK providers SunJCE, SUN, SunRsaSign and
 * SunEC, with their aliases (such as "SHA256"); each object is made by the JDK provider itself.
 * Register it with Security.addProvider(new IBMJCE()) or a security.provider.N entry naming this
 * class.
 */
public final class IBMJCE extends Provider {

	private static final long serialVersionUID = 1L;

	private static final String[] SOURCES = { "SunJCE", "SUN", "SunRsaSign", "SunEC" };

	public IBMJCE() {
		super("IBMJCE", "1.0", "JDK algorithms under the IBMJCE name");
		for (String name : SOURCES) {
			Provider source = Security.getProvider(name);
			if (source == null) {
				continue;
			}
			for (Service s : source.getServices()) {
				if (getService(s.getType(), s.getAlgorithm()) == null) {
					putService(new HandOnService(this, s));
				}
			}
		}
	}

	/** A service of this provider whose objects are made by the JDK provider's service. */
	private static final class HandOnService extends Service {
		private final Service source;

		HandOnService(Provider provider, Service source) {
			super(provider, source.getType(), source.getAlgorithm(), source.getClassName(),
					source.getProvider().stringPropertyNames().stream()
							.filter(k -> k.startsWith("Alg.Alias." + source.getType() + ".")
									&& source.getAlgorithm().equals(source.getProvider().getProperty(k)))
							.map(k -> k.substring(("Alg.Alias." + source.getType() + ".").length()))
							.collect(java.util.stream.Collectors.toList()), null);
			this.source = source;
		}

		@Override
		public Object newInstance(Object constructorParameter) throws java.security.NoSuchAlgorithmException {
			return source.newInstance(constructorParameter);
		}

		@Override
		public boolean supportsParameter(Object parameter) {
			return source.supportsParameter(parameter);
		}
	}
}
