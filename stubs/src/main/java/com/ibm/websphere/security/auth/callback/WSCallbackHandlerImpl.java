// Stand-in for the application server's login callback handler: answers a JAAS login module's
// name and password callbacks with the given user id and password; the realm name is not used.
package com.ibm.websphere.security.auth.callback;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class WSCallbackHandlerImpl implements CallbackHandler {

	private final String userId;
	private final String password;

	public WSCallbackHandlerImpl(String userId, String realm, String password) {
		this.userId = userId;
		this.password = password;
	}

	public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
		for (Callback cb : callbacks) {
			if (cb instanceof NameCallback) {
				((NameCallback) cb).setName(userId);
			} else if (cb instanceof PasswordCallback) {
				((PasswordCallback) cb).setPassword(password == null ? null : password.toCharArray());
			} else {
				throw new UnsupportedCallbackException(cb);
			}
		}
	}
}
