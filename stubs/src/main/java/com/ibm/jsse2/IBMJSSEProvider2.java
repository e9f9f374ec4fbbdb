// Stand-in for com.ibm.jsse2.IBMJSSEProvider2 (the maker's JSSE provider, registered by the code with Security.addProvider), handing on to the JDK's SunJSSE.
package com.ibm.jsse2;

import java.security.Provider;
import java.security.Security;

/**
 * Offers, under the name "IBMJSSE2", every service of the JDK provider SunJSSE; each object is
 * made by SunJSSE itself.
 */
public final class IBMJSSEProvider2 extends Provider {

	private static final long serialVersionUID = 1L;

	public IBMJSSEProvider2() {
		super("IBMJSSE2", "1.0", "JDK SunJSSE under the IBMJSSE2 name");
		Provider source = Security.getProvider("SunJSSE");
		// Where the JDK has no SunJSSE provider, this stub offers no services at all, while the
		// maker's provider carries its own implementations.
		if (source != null) {
			for (Service s : source.getServices()) {
				putService(new HandOnService(this, s));
			}
		}
	}

	/** A service of this provider whose objects are made by SunJSSE's service. */
	private static final class HandOnService extends Service {
		private final Service source;

		HandOnService(Provider provider, Service source) {
			super(provider, source.getType(), source.getAlgorithm(), source.getClassName(), null, null);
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
