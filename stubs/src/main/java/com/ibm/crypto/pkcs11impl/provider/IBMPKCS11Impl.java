// Stand-in for com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl (the maker's PKCS #11 provider), handing on to the JDK's SunPKCS11.
package com.ibm.crypto.pkcs11impl.provider;

import java.security.AuthProvider;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;

/**
 * A PKCS #11 token provider. The SunPKCS11 configuration file names the token; this provider is
 * then called IBMPKCS11Impl-NAME and serves what the configured SunPKCS11 provider serves.
 */
public class IBMPKCS11Impl extends Provider {

	private static final long serialVersionUID = 1L;

	private final transient Provider token;

	/** The JDK's SunPKCS11 provider as it is configured in the java.security file. */
	public IBMPKCS11Impl() {
		this(Security.getProvider("SunPKCS11"));
	}

	public IBMPKCS11Impl(String configFile) {
		this(Security.getProvider("SunPKCS11").configure(configFile));
	}

	private IBMPKCS11Impl(Provider token) {
		super("IBMPKCS11Impl-" + token.getName().substring(token.getName().indexOf('-') + 1), "1.0",
				"PKCS #11 provider backed by " + token.getName());
		this.token = token;
	}

	/** Logs in to the token with the PIN. */
	public void Init(String configFile, char[] pin) throws LoginException {
		((AuthProvider) token).login(null, callbacks -> {
			for (javax.security.auth.callback.Callback c : callbacks) {
				if (c instanceof PasswordCallback) {
					((PasswordCallback) c).setPassword(pin);
				}
			}
		});
	}

	@Override
	public Service getService(String type, String algorithm) {
		Service s = token.getService(type, algorithm);
		return s == null ? null : new Delegate(this, s);
	}

	/** A service of this provider that creates its engines through the token's service. */
	private static final class Delegate extends Service {
		private final Service target;

		Delegate(Provider provider, Service target) {
			super(provider, target.getType(), target.getAlgorithm(), target.getClassName(), null, null);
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
